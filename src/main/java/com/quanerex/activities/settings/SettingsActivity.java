/*
 * Hosts SettingsFragment in a single container and builds the confirmation dialog for clearing
 * recent search history. The fragment is added only on a fresh start, because after recreation the
 * fragment manager restores it. The fragment opens the dialog by calling showDialog with
 * CLEAR_HISTORY.
 */
package com.quanerex.activities.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.providers.ItemsRecentSearches;

/**
 * Activity that shows preferences view.
 * 
 */
public class SettingsActivity extends AbstractActivity {

	/**
	 * This dialog id is shared with SettingsFragment, which passes it to showDialog.
	 */
	public static final int CLEAR_HISTORY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.single_fragment_container_template);
		setActionBarTitle(R.string.config_button_label);

		if (savedInstanceState == null) {
			addNativeFragment(R.id.fragment_container, new SettingsFragment(),
					"SETTINGS_FRAGMENT");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id returns null.
		Dialog d = null;
		if (id == CLEAR_HISTORY) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.settings_clear_history_dialog_message));
			// A null listener means the negative button just dismisses the dialog.
			builder.setNegativeButton(getString(R.string.settings_clear_history_dialog_negative_button), null);
			builder.setPositiveButton(getString(R.string.settings_clear_history_dialog_positive_button), new ClearHistoryClickListener());
			d = builder.create();
		}
		
		return d;
	}

	private final class ClearHistoryClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button clears the saved queries.
			ItemsRecentSearches
					.removeAllQuerys(getApplicationContext());
		}
	}

	
}
