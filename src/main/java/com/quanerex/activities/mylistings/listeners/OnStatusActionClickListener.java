/*
 * Click handler bound to one listing and one fixed action. "close" and "delete" open the same
 * confirmation dialog as the row menu, while any other action is tracked and passed to the
 * listener.
 */
package com.quanerex.activities.mylistings.listeners;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.quanerex.activities.mylistings.modify.StatusChangeConfirmationDialog;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.tracking.AbstractGAWrapper;

public class OnStatusActionClickListener implements View.OnClickListener {
	
	private static final String TAG = OnStatusActionClickListener.class.getName();
	private Listing mListing;
	private ListingActionListener mListener;  
	private ActionBarActivity mActivity;
	private String mAction;

	public OnStatusActionClickListener(Listing listing, String action, ListingActionListener listener, ActionBarActivity activity) {
		mListing = listing;
		mAction = action;
		mListener = listener;
		mActivity = activity;
	}

	@Override
    public void onClick(View v) {
    	if (mAction.equals("close") || mAction.equals("delete")) {	    	
			StatusChangeConfirmationDialog fragment = new StatusChangeConfirmationDialog(mListing, mAction);
			fragment.show(mActivity.getSupportFragmentManager(), "STATUS_CHANGE");	
    		
    	} else {
    		// The analytics hit is sent before the listener is notified, so it is recorded even if
    		// the listener's handling throws.
    		AbstractGAWrapper.sendActionEventHit(mAction, mListing.getItem());
    		mListener.onAction(mListing, mAction);     		
    	}
    }
	


}
