/*
 * Untitled, non-cancelable confirmation dialog with OK and cancel buttons that reports the user's
 * choice to its hosting activity. onAttach binds the host as OnModifyInvalidAddressDialogListener,
 * and each button forwards to that listener before dismissing. In
 * MyAccountModifyUserAddressActivity, accept opens the zip-code step or write mode, and cancel
 * shows the menu again.
 */
package com.quanerex.activities.myaccount.addresses.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.activities.myaccount.addresses.interfaces.OnModifyInvalidAddressDialogListener;

public class InvalidAddressDialogFragment extends AbstractDialogFragment {
	
	/**
	 * Set in onAttach to the hosting activity; both button listeners call through it.
	 */
	private OnModifyInvalidAddressDialogListener mOnInvalidAddressDialogActionsListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.invalid_address_dialog, null);
		// With cancel disabled, one of the two buttons must be pressed, so the listener always
		// hears the outcome.
		setCancelable(false);
		Resources res = getResources();
		Dialog dialog = new AlertDialog.Builder(getActivity())
			.setView(layout)
			.setPositiveButton(res.getString(R.string.customize_price_range_ok_button), new AcceptClickListener())
			.setNegativeButton(res.getString(R.string.customize_price_range_cancel_button), new CancelClickListener()).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with ClassCastException when the host does not implement the
        // listener, rather than later on a button press.
        if(activity instanceof OnModifyInvalidAddressDialogListener) {  
        	mOnInvalidAddressDialogActionsListener = (OnModifyInvalidAddressDialogListener) activity;  
        } else {  
        	throw new ClassCastException(activity.toString() + " must implement OnModifyInvalidAddressDialogListener");  
        }
    }
	
	private class AcceptClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// The listener is notified before dismissal, so the host reacts while the dialog is
			// still attached.
			mOnInvalidAddressDialogActionsListener.onModifyInvalidAddressAccepted();
			dialog.dismiss();
		}
	}
	
	private class CancelClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Cancel only notifies the host; the address is left unchanged.
			mOnInvalidAddressDialogActionsListener.onModifyInvalidAddressCancelled();
			dialog.dismiss();
		}
	}

}
