/*
 * Lists the user's paused listings: status code 1 for requests, the paused-mode string for labels,
 * and PAUSED as the event name.
 */
package com.quanerex.activities.mylistings.list;

import com.quanerex.R;

public class MyPausedListingsFragment extends MyListingsFragment {

	@Override
	protected String getStatusText() {
		return getString(R.string.my_listings_mode_paused);
	}

	@Override
	protected String getEventListingName() {
		return "PAUSED";
	}

	@Override
	protected int getListingsStatusCode() {
		return 1;
	}

}
