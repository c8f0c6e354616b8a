/*
 * Tests the launcher activity against the stub API server. The tests cover the startup version
 * check with the home table and drawer, the country dialog when no site is stored, and the
 * blocking dialog for an inactive version. They also cover drawer navigation while logged out, and
 * logout. Each test sets or clears the site through CountryConfig before launching, and tearDown
 * ends the app process and resets the server's data.
 */
package com.quanerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jalvero.atableview.view.ATableView;
import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.lanrolin.activities.categories.subsections.CategoryMotorsListingActivity;
import com.quanerex.components.dialogs.CountryDialogFragment;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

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

        // The version check runs asynchronously, so the server's request log is polled until a
        // request with exactly this path appears.
        assertTrue("the version check reached the stand-in server", AppHost.await(() -> server.getRequests().stream()
                .anyMatch(call -> call.path().equals("/platforms/android/versions/2.0.0"))));
        // findTable walks this fragment's view tree and returns the first ATableView it meets.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.home_recent_searches);
        ATableView table = findTable(home.getView());
        assertNotNull("the home table shows", table);
        assertTrue(table.getAdapter().getCount() > 3);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertTrue("the drawer lists the navigation sections", drawer.getAdapter().getCount() > 5);
        // With a site already set, no country dialog is added under the COUNTRY tag.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("COUNTRY"));
    }

    @Test
    public void withoutASiteTheCountryDialogAsksForOneAndTheAppSwitchesToIt() throws Exception {
        // Both the stored preferences and CountryConfig's in-memory site are cleared, since the
        // test later reads the chosen site back from each.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        CountryConfig.updateCountry(null);

        SplashActivity activity = AppHost.launch(SplashActivity.class, null);

        CountryDialogFragment dialog = null;
        // The dialog is found by its type among the fragments; if several match, the last one
        // wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CountryDialogFragment) {
                dialog = (CountryDialogFragment) fragment;
            }
        }
        assertNotNull(dialog);
        ListView countries = ((AlertDialog) dialog.getDialog()).getListView();
        // Clicks position 1, the list's second entry, which the assertions below expect to switch
        // to site MLB with currency BRL.
        countries.performItemClick(countries.getChildAt(1), 1, 1);
        // Runs the work the click posted to the main looper before the site is read back.
        AppHost.idle();

        assertEquals("MLB", CountryConfig.getInstance().getSiteId());
        assertEquals("MLB", PreferenceManager.getDefaultSharedPreferences(activity).getString(CountryConfig.SITE_ID, null));
        assertEquals("BRL", CountryConfig.getInstance().getDefaultCurrencyId());
        // Passes whether the dialog was dismissed or has already been discarded.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void anInactiveVersionBlocksTheAppWithAnUpdateDialog() throws Exception {
        ApiStubServer server = AppHost.server();
        // Edits the version record in the store itself, so the app's version check sees status
        // inactive.
        Map<String, Object> version = server.getStore().version("2.0.0");
        version.put("status", "inactive");
        try {
            SplashActivity activity = AppHost.launch(SplashActivity.class, null);

            assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            // The neutral button is expected to start an intent with a market-scheme URI and
            // finish the activity.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AppHost.idle();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market", store.getData().getScheme());
            assertTrue(activity.isFinishing());
        } finally {
            // Restored in finally, so the inactive status does not remain on the store's map when
            // an assertion fails.
            version.put("status", "active");
        }
    }

    @Test
    public void drawerSectionsStartTheirScreenOrAskForLogin() throws Exception {
        CountryConfig.updateCountry("MLA");
        SplashActivity activity = AppHost.launch(SplashActivity.class, null);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

        // categories needs no session: the click starts the listing activity at once, with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "categories"), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryMotorsListingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // my_listings needs a session. While logged out, the click starts nothing and shows the
        // LOGIN_DIALOG fragment, which only appears after idle runs the posted transaction.
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "my_listings"), 0);
        AppHost.idle();
        assertNull("a section that needs login starts nothing while logged out", shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG"));
    }

    @Test
    public void theDrawersLogoutSectionEndsTheSessionAndKeepsTheNickname() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        // Logs in before the launch, so the drawer that gets built contains the logout section
        // used below.
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        String token = AuthenticationManager.getInstance().getAccessToken();
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "logout"), 0);
        // The logout section only records an intent; launching the launcher activity with that
        // intent is what ends the session.
        Intent logout = shadowOf(home).getNextStartedActivity();

        SplashActivity activity = AppHost.launch(SplashActivity.class, logout);

        assertFalse(AuthenticationManager.getInstance().isUserLogged());
        // The session keeps its nickname but loses its token, so the user counts as logged out.
        assertEquals("VENDEDOR_AR", AuthenticationManager.getInstance().getActiveSession().getNickname());
        assertNull(AuthenticationManager.getInstance().getActiveSession().getAccessToken());
        // The token is revoked on the server asynchronously, so await polls until the store no
        // longer maps it to a user.
        assertTrue("the stand-in refuses the old token", AppHost.await(() -> server.getStore().userForToken(token) == null));
        drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Called only to assert: drawerPosition throws AssertionError if the rebuilt drawer has no
        // login section.
        AppHost.drawerPosition(drawer, "login");
    }


    /**
     * Depth-first search through child views; returns null when no ATableView is under the view.
     */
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
