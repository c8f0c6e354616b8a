/*
 * Callback contract for being told that a listing has been modified.
 */
package com.quanerex.activities.mylistings.list;

import com.quanerex.dto.mylistings.Listing;

public interface OnListingModifiedListener {
	void onListingModified(Listing listing);
}
