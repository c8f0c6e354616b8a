/*
 * Drives the settings screen under Robolectric. Picking another site in its list preference must
 * switch the app's country configuration, and its about entry must start the about screen, which
 * shows the app's version.
 */
package com.quanerex.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        // Runs after each test and ends the hosted app process that the test launched.
        AppHost.endProcess();
    }

    @Test
    public void settingsChangeTheSiteAndOpenAboutWithTheVersion() throws Exception {
        // Starts from a known site, so the later switch to MLM is a real change.
        CountryConfig.updateCountry("MLA");
        SettingsActivity settings = AppHost.launch(SettingsActivity.class, null);
        // The preferences live in a fragment found by its tag, so findPreference goes through the
        // fragment rather than the activity.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");

        ((ListPreference) fragment.findPreference("site_id")).setValue("MLM");
        assertEquals("MLM", CountryConfig.getInstance().getSiteId());
        // Changing the site also replaces the default currency, which shows the whole country
        // configuration was reloaded and not only the site id.
        assertEquals("MXN", CountryConfig.getInstance().getDefaultCurrencyId());

        // The about preference carries a ready intent. Launching it unchanged shows the version
        // text, which is checked by substring so a longer label still passes.
        Intent about = fragment.findPreference("about").getIntent();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity activity = AppHost.launch(AboutActivity.class, about);
        String version = ((TextView) activity.findViewById(R.id.about_app_version)).getText().toString();
        assertTrue(version, version.contains("2.0.0"));
    }
}
