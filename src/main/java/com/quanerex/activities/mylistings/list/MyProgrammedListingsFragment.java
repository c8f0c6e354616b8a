/*
 * Specializes the shared listings screen for programmed listings by supplying its status label,
 * event name and status code 4 to the base fragment.
 */
package com.quanerex.activities.mylistings.list;

import com.quanerex.R;

public class MyProgrammedListingsFragment extends MyListingsFragment {

	@Override
    protected String getStatusText() {
		return getString(R.string.my_listings_mode_programmed);
	}

	@Override
	protected String getEventListingName()  {
		return "PROGRAMMED";
	}

	@Override
    protected int getListingsStatusCode() {
	    return 4;	
    }	
	
}
