/*
 * Callback contract for confirming a chosen listing type.
 */
package com.quanerex.activities.mylistings.listeners;

import com.quanerex.dto.syi.ListingType;

public interface ListingTypeConfirmActionListener {
	void onListingTypeConfirm(ListingType listingType);
}
