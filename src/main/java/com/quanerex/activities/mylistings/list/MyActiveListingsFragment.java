/*
 * Lists the user's active listings: status code 0 for requests, the active-mode string for labels,
 * and ACTIVE as the event name.
 */
package com.quanerex.activities.mylistings.list;

import com.quanerex.R;

public class MyActiveListingsFragment extends MyListingsFragment {

	@Override
	protected String getStatusText() {
		return getString(R.string.my_listings_mode_active);
	}

	@Override
	protected String getEventListingName() {
		return "ACTIVE";
	}

	@Override
	protected int getListingsStatusCode() {
		return 0;
	}

}
