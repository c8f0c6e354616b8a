/*
 * Shows the preferences from R.xml.settings and reacts to changes of the site_id preference. Each
 * change updates the country configuration. When the new site differs from the one held before,
 * the host activity is told through CountryDialogFragmentListener. The previous site id is read at
 * creation and again on each click of the site preference, so it holds the value from before the
 * user's pick. The change listener is registered in onCreate and unregistered in onDestroy.
 */
package com.quanerex.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanerex.R;
import com.quanerex.components.dialogs.CountryDialogFragment;
import com.quanerex.services.CountryConfig;

/**
 * Fragment that shows preferences view.
 * 
 */
public class SettingsFragment extends PreferenceFragment {

	/**
	 * The listener is kept as a field so the same instance can be unregistered. Shared preferences
	 * hold listeners weakly, so a listener kept only in a local variable could be collected.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener;
	/**
	 * Site id from before the current pick. It is null if none has been saved.
	 */
	private String mPreviousSelectedSiteId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		mPreviousSelectedSiteId = prefs.getString("site_id", null);

		setUpSitePreference();
		setUpAboutPreference();
		setUpHistoryPreference();
		setupPreferenceChangeListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onDestroy() {
		if (mPrefsListener != null) {
			PreferenceManager.getDefaultSharedPreferences(getActivity())
					.unregisterOnSharedPreferenceChangeListener(mPrefsListener);
		}
		super.onDestroy();
	}

	private void setupPreferenceChangeListener() {
		mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {

				if (key.equals("site_id")) {
					// Falls back to a default site id when the key has been removed.
					String siteId = sharedPreferences.getString("site_id",
							"MLA");
					// The country is updated for every change of site_id. Only the host callback
					// depends on the comparison below.
					CountryConfig.updateCountry(siteId);
					// If the previous value was read as null, any new site id counts as different.
					if (!siteId.equals(mPreviousSelectedSiteId)) {
						// Hosts that don't implement the listener get only the country update.
						if (getActivity() instanceof CountryDialogFragment.CountryDialogFragmentListener) {
							((CountryDialogFragment.CountryDialogFragmentListener) getActivity())
									.onCountrySelected();
						}
					}
				}
			}
		};
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		prefs.registerOnSharedPreferenceChangeListener(mPrefsListener);
	}

	private void setUpSitePreference() {
		Preference pref = findPreference("site_id");
		if (pref != null) {
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					mPreviousSelectedSiteId = prefs.getString(
							"site_id", null);
					// Returning false lets the preference carry on with its default click
					// behaviour.
					return false;
				}
			});
		}
	}

	private void setUpHistoryPreference() {
		Preference historyPreference = findPreference("clear_recent_searches");
		historyPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						// This uses the activity's managed dialog, created in
						// SettingsActivity.onCreateDialog.
						getActivity().showDialog(SettingsActivity.CLEAR_HISTORY);
						return false;
					}
				});
	}

	private void setUpAboutPreference() {
		Preference aboutApplicationPreference = findPreference("about");
		// Tapping the About preference starts AboutActivity through the attached intent.
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		aboutApplicationPreference.setIntent(intent);
	}

}
