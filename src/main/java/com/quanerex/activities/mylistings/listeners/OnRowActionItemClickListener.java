/*
 * Handles a tap in a listing's popup action menu, where the tapped adapter item is the action
 * string. "close" and "delete" go through a confirmation dialog first, while any other action goes
 * straight to the listener and is tracked.
 */
package com.quanerex.activities.mylistings.listeners;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.quanerex.activities.mylistings.modify.StatusChangeConfirmationDialog;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.tracking.AbstractGAWrapper;

public class OnRowActionItemClickListener implements AdapterView.OnItemClickListener {
	
	private Listing mListing;
	private ListPopupWindow mListPopupWindow;
	private ListingActionListener mListener;  
	private ActionBarActivity mActivity;
	
	public OnRowActionItemClickListener(ListPopupWindow listPopupWindow, Listing listing, ListingActionListener listener, ActionBarActivity activity) {
		mListing = listing;
		mListPopupWindow = listPopupWindow;
		mListener = listener;
		mActivity = activity;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The adapter's items must be Strings, since each one is cast to the action name.
	    String action = (String) parent.getAdapter().getItem(position);
    	// Open warning modal
    	if (action.equals("close") || action.equals("delete")) {	    	
			StatusChangeConfirmationDialog fragment = new StatusChangeConfirmationDialog(mListing, action);
			fragment.show(mActivity.getSupportFragmentManager(), "STATUS_CHANGE");			
    		
    	} else {
    		mListener.onAction(mListing, action);
    		AbstractGAWrapper.sendActionEventHit(action, mListing.getItem());
    	}
   		// Dismiss menu
	    mListPopupWindow.dismiss();
    }
}
