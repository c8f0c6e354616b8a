/*
 * Dialog that shows a listing's listing fee and sale fee and asks the user to confirm or cancel.
 * Its title and tracking depend on whether a price change or a quantity change is being confirmed.
 * The hosting activity must implement the nested listener interface, which is checked when the
 * fragment attaches. The confirm and cancel buttons dismiss the dialog and then call that
 * listener, and the prices and mode survive recreation through the saved instance state bundle.
 */
package com.quanerex.activities.mylistings.modify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.dto.mylistings.ListingPrices;
import com.quanerex.tracking.GAWrapper;

public class SellListingPricesDialog extends AbstractDialogFragment {

	private static final String SAVED_LISTING_PRICES = "SAVED_LISTING_PRICES";
	private static final String SAVED_PRICES_MODE = "SAVED_PRICES_MODE";	
	
	private ListingPrices mListingPrices;
	private SellListingPricesDialogListener mListener;
	private Mode pricesMode;
	
	private Dialog mDialog;
	
	public enum Mode {
		QTY,
		PRICE
	}
	
	

	/**
	 * Used when showing the dialog; both arguments are needed because setupView reads the prices
	 * and switches on the mode.
	 */
	public SellListingPricesDialog(ListingPrices listingPrices, Mode mode) {
		mListingPrices = listingPrices;
		this.pricesMode = mode;	
	}	
	
	/**
	 * Lets the framework recreate the fragment; the prices and mode are then restored in
	 * onCreateDialog from the saved bundle.
	 */
	public SellListingPricesDialog() {}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The mode is stored by its enum name and read back with Mode.valueOf.
		outState.putSerializable(SAVED_LISTING_PRICES, mListingPrices);
		outState.putString(SAVED_PRICES_MODE, pricesMode.name());
	}	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// When DialogFragment is attached to its parent activity,
		// initialize the reference to the SellListingPricesDialogListener
		if (!(activity instanceof SellListingPricesDialogListener)) {
			throw new RuntimeException("Caller Activity must implement SellListingPricesDialogListener Interface");
		}
		mListener = (SellListingPricesDialogListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Restored state replaces the constructor values, since after recreation the no-argument
		// constructor left them unset.
		if (savedInstanceState != null) {
			mListingPrices = (ListingPrices) savedInstanceState.getSerializable(SAVED_LISTING_PRICES);
			pricesMode =  Mode.valueOf(savedInstanceState.getString(SAVED_PRICES_MODE));
		}		
		ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.listing_prices_dialog, null);
		setupView(view);
		mDialog  = new AlertDialog.Builder(getActivity()).setView(view).create();
		// Hides the window title because the layout provides its own title view.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		return mDialog;
	}

	private void setupView(View view) {
		TextView listingFeeTV = (TextView) view.findViewById(R.id.listing_fee_tv);
		TextView saleFeeTV = (TextView) view.findViewById(R.id.sell_fee_tv);		
		
		TextView dialogTitle = (TextView) view.findViewById(R.id.title);
		
		listingFeeTV.setText(mListingPrices.getListingFee().toString(getActivity()));		
		saleFeeTV.setText(mListingPrices.getSaleFee().toString(getActivity()));

		// Each mode sends its own screen hit and sets its own title.
		switch (pricesMode) {
			case PRICE:
				GAWrapper.sendScreenHit("LISTINGS_PRICE_SHOW_CONFIRMATIONVIEW", null);
				dialogTitle.setText(getString(R.string.my_listings_listing_prices_dialog_title_price));				
				break;
			case QTY:
				GAWrapper.sendScreenHit("LISTINGS_QUANTITY_SHOW_CONFIRMATIONVIEW", null);					
				dialogTitle.setText(getString(R.string.my_listings_listing_prices_dialog_title_qty));					
				break;
			default:
				break;
			}
		
		view.findViewById(R.id.confirm_button).setOnClickListener(onConfirmClickListener); 		
		view.findViewById(R.id.cancel_button).setOnClickListener(onCancelClickListener);		
	
	}


	/**
	 * Interface to be implemented by any Activity that want to 
	 * use this Dialog.
	 */
	public static interface SellListingPricesDialogListener {
		void onListingPricesConfirmed();
		void onListingPricesCancelled();
	}	

    private View.OnClickListener onConfirmClickListener = new View.OnClickListener() { 
    	
		@Override 
        public void onClick(View view) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			// The dialog is dismissed before the host is told.
			mListener.onListingPricesConfirmed();
        } 
    }; 
    
    private View.OnClickListener onCancelClickListener = new View.OnClickListener() { 

		@Override 
        public void onClick(View view) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			mListener.onListingPricesCancelled();
        } 
    };   
	
	
}
