/*
 * Lists the user's closed listings: status code 2 for requests, the finished-mode string for
 * labels, and CLOSED as the event name.
 */
package com.quanerex.activities.mylistings.list;

import com.quanerex.R;

public class MyClosedListingsFragment extends MyListingsFragment {

	@Override
	protected String getStatusText() {
		return getString(R.string.my_listings_mode_finished);
	}

	@Override
	protected String getEventListingName() {
		return "CLOSED";
	}

	@Override
	protected int getListingsStatusCode() {
		return 2;
	}

}
