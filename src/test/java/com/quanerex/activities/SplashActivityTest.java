package com.quanerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jalvero.atableview.view.ATableView;
import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.components.dialogs.CountryDialogFragment;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void launcherShowsHomeTableDrawerAndChecksTheVersionWithTheServer() throws Exception {
        final ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");

        SplashActivity activity = AppHost.launch(SplashActivity.class, null);

        assertTrue("the version check reached the stand-in server", AppHost.await(() -> server.getRequests().stream()
                .anyMatch(call -> call.path().equals("/platforms/android/versions/2.0.0"))));
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.home_recent_searches);
        ATableView table = findTable(home.getView());
        assertNotNull("the home table shows", table);
        assertTrue(table.getAdapter().getCount() > 3);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertTrue("the drawer lists the navigation sections", drawer.getAdapter().getCount() > 5);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("COUNTRY_DIALOG"));
    }

    @Test
    public void withoutASiteTheCountryDialogShows() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        CountryConfig.updateCountry(null);

        SplashActivity activity = AppHost.launch(SplashActivity.class, null);

        boolean shown = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            shown |= fragment instanceof CountryDialogFragment;
        }
        assertTrue(shown);
    }

    private static ATableView findTable(android.view.View view) {
        if (view instanceof ATableView) {
            return (ATableView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ATableView found = findTable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
