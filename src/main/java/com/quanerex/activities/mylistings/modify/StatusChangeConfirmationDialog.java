/*
 * Confirmation dialog for the "close" and "delete" listing actions. It is built with the listing
 * and action, which are saved to and restored from the instance state bundle, and it requires the
 * host activity to implement ListingActionListener. The title, subtitle and confirm label are
 * derived from the action. Confirming tracks the action, calls onAction and then onDialogResult
 * with "ACCEPT", while cancelling only reports "CANCEL".
 */
package com.quanerex.activities.mylistings.modify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.activities.mylistings.listeners.ListingActionListener;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.tracking.AbstractGAWrapper;
import com.quanerex.util.ListingUtils;

import java.text.MessageFormat;

public class StatusChangeConfirmationDialog extends AbstractDialogFragment {
	
    private static final String SAVED_LISTING = "SAVED_LISTING";
    private static final String SAVED_ACTION = "SAVED_ACTION";
    
    private Listing listing;        
	private String action;
    
	private ListingActionListener listener;
    
    /**
     * Used by the framework on recreation; listing and action are then filled from the saved
     * bundle in onCreateDialog.
     */
    public StatusChangeConfirmationDialog() {}
    
    public StatusChangeConfirmationDialog(Listing listing, String action) {
    	this.listing = listing;
    	this.action = action;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putSerializable(SAVED_LISTING, listing);
    	outState.putString(SAVED_ACTION, action);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		// When DialogFragment is attached to its parent activity,
		// initialize the reference to the ListingActionListener
		if (!(activity instanceof ListingActionListener)) {
			throw new RuntimeException("Caller Activity must implement ListingActionListener Interface");
		}
		listener = (ListingActionListener) activity;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			listing = (Listing) savedInstanceState.getSerializable(SAVED_LISTING);
			action = savedInstanceState.getString(SAVED_ACTION);
		}

		ViewGroup layout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.status_change_confirmation_dialog, null);

		loadTitle(layout);
		loadSubtitle(layout);
		loadButtons(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);

		return builder.create();
    }
    
    private void loadTitle(ViewGroup layout) {
    	TextView titleTextView = (TextView) layout.findViewById(R.id.title);
		titleTextView.setText(getTitleText());
    }
    
    /**
     * Any action other than "close" or "delete" yields an empty title.
     */
    public String getTitleText() {
    	return action.equals("close")
    			? getString(R.string.my_listings_status_confirmation_dialog_title_close)
    			: action.equals("delete") 
    					? getString(R.string.my_listings_status_confirmation_dialog_title_delete) 
    					: "";
    }
    
    private void loadSubtitle(ViewGroup layout) {
    	TextView titleTextView = (TextView) layout.findViewById(R.id.subtitle);
		// An empty subtitle hides the view instead of leaving a blank line; only "close" produces
		// a subtitle.
		if (!("").equals(getSubtitleText())) {			
			titleTextView.setText(getSubtitleText());
		} else {
			titleTextView.setVisibility(View.GONE);
		}    	
    }
 
    public String getSubtitleText() {
    	String s = "";
    	if (action.equals("close")) {
    		// TODO: Formatear esto mejor
    		String subtitle = getString(R.string.my_listings_status_confirmation_dialog_subtitle_close);
    		String unit = ListingUtils.getListingTimeQuantity(listing);
    		// MessageFormat fills placeholders such as {0} in the resource string with the time
    		// quantity computed from the listing.
    		s = MessageFormat.format(subtitle, unit );
    	}
    	return s;    	
    }
    
    private void loadButtons(ViewGroup layout) {
		View confirmView = layout.findViewById(R.id.confirm_button);
		// The action is tracked and applied before the result is reported, and the dialog is
		// dismissed last.
		confirmView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AbstractGAWrapper.sendActionEventHit(action, listing.getItem());
				listener.onAction(listing, action);
				listener.onDialogResult(action, "ACCEPT");
				getDialog().dismiss();
			}
		});
		TextView confirmButton = (TextView) confirmView.findViewById(R.id.confirm_button_label);
		confirmButton.setText(getConfirmButtonLabel());
		
		
		View cancelView = layout.findViewById(R.id.cancel_button);
		// Cancelling reports the result without calling onAction or sending a tracking hit.
		cancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				listener.onDialogResult(action, "CANCEL");	
				getDialog().dismiss();				
			}
		});
	}
    
    /**
     * Uses the same action mapping as the title, so an unknown action gives an empty label.
     */
    private String getConfirmButtonLabel() {
    	return action.equals("close")
    			? getString(R.string.my_listings_status_confirmation_dialog_confirm_close)
    			: action.equals("delete") 
    					? getString(R.string.my_listings_status_confirmation_dialog_confirm_delete) 
    					: "";
    }
}
