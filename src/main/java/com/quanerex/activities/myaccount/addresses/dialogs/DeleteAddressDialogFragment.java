/*
 * Shows an untitled alert built from a layout resource, with one positive button that only
 * dismisses it. MyAccountModifyUserAddressActivity shows it instead of deleting when the address
 * is a default selling or buying address.
 */
package com.quanerex.activities.myaccount.addresses.dialogs;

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

public class DeleteAddressDialogFragment extends AbstractDialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.delete_address_dialog, null);
		// With cancel disabled, back presses and outside taps do not close the dialog, so the
		// button is the only way out.
		setCancelable(false);
		Resources res = getResources();
		Dialog dialog = new AlertDialog.Builder(getActivity())
			.setView(layout)
			.setPositiveButton(res.getString(R.string.customize_price_range_ok_button), new AcceptClickListener()).create();
		// Requested before the dialog is shown, which drops the title bar.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	private class AcceptClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
