/*
 * Dialog that cannot be cancelled and makes the user pick a site from a list. The list labels come
 * from one string array and the site ids from a second array read by the same position. The pick
 * is stored through CountryConfig, the dialog closes, and then the hosting activity is told. The
 * host must implement CountryDialogFragmentListener, and onAttach checks this.
 */
package com.quanerex.components.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.services.CountryConfig;

/**
 * Dialog that asks to the users what is his country.
 *
 */
public class CountryDialogFragment extends AbstractDialogFragment {

	/**
	 * Listener that must be implemented to know when we change the country.
	 *
	 */
	public static interface CountryDialogFragmentListener {
		/**
		 * Called after the new country has been stored and the dialog dismissed, so the listener
		 * can read the updated config.
		 */
		void onCountrySelected();
	}

	private CountryDialogFragmentListener mListener;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back presses and taps outside do not close the dialog, so it only closes through a list
		// pick.
		setCancelable(false);

		String[] countries = getResources().getStringArray(R.array.settings_site_list_entries);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.settings_site_list_title))
		.setSingleChoiceItems(countries, -1, new CountryItemClickListener());

		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (CountryDialogFragmentListener) activity;
		} catch (Exception cast) {
			// Rethrows any cast failure as a ClassCastException that names the activity, so a
			// missing interface fails while the dialog attaches and not later, on a pick.
			throw new ClassCastException(activity.toString() + " must implement CountryDialogFragmentListener");
		}
	}

	/**
	 * Change the country with the one that the user selects.
	 *
	 */
	private class CountryItemClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String[] siteIds = getResources().getStringArray(R.array.settings_site_list_entries_values);
			// The value array must stay in the same order as the label array; for example, picking
			// the third label (which = 2) stores siteIds[2].
			String selectedSiteId = siteIds[which];
			CountryConfig.updateCountry(selectedSiteId);

			// Dismisses before notifying, so a listener that opens new UI does not find this
			// dialog still showing.
			dialog.dismiss();
			mListener.onCountrySelected();
		}
	}

}
