/*
 * Callback contract for listing actions and for the results of action confirmation dialogs.
 */
package com.quanerex.activities.mylistings.listeners;

import com.quanerex.dto.mylistings.Listing;

public interface ListingActionListener {
	void onAction(Listing listing, String action);
	void onDialogResult(String action, String result);
}
