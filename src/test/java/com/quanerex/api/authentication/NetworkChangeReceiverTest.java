/*
 * Robolectric tests of NetworkChangeReceiver migrating a session kept in the default
 * SharedPreferences under username, password, access_token and user_id. Each test writes those
 * preferences, sets the active network the receiver will see, and sends a CONNECTIVITY_ACTION
 * broadcast. On wifi the stored credentials log the user in against the stub server, the legacy
 * keys are removed, and a later broadcast leaves the receiver component disabled. On 2G EDGE
 * nothing is sent and the password stays. On LTE, refused credentials still clear the keys but
 * leave the user logged out.
 */
package com.quanerex.api.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.quanerex.AppHost;
import com.quanerex.android.authentication.core.AuthenticationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void aFastNetworkMigratesTheLegacySessionAndThenDisablesTheReceiver() throws Exception {
        ApiStubServer server = AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences legacy = legacySession("VENDEDOR_AR", "secret-ar");
        network(ConnectivityManager.TYPE_WIFI, 0);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The migration finishes asynchronously, so the test polls until "password" is gone and
        // only then idles AppHost and reads the login state.
        assertTrue(AppHost.await(() -> !legacy.contains("password")));
        AppHost.idle();
        assertTrue(AuthenticationManager.getInstance().isUserLogged());
        String token = AuthenticationManager.getInstance().getAccessToken();
        // The token issued by the stub belongs to user 1001, the same id the legacy preferences
        // carried.
        assertEquals("1001", server.getStore().userForToken(token).get("id").toString());
        assertFalse(legacy.contains("username") || legacy.contains("access_token"));

        // A second broadcast after a finished migration must leave the receiver disabled in the
        // package manager, so it gets no further connectivity changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NetworkChangeReceiver.class)));
    }

    @Test
    public void aSlowNetworkWaitsAndRefusedCredentialsEndTheMigrationLoggedOut() throws Exception {
        ApiStubServer server = AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences legacy = legacySession("VENDEDOR_AR", "old-password");
        // Request count before the broadcasts, so the test can see whether the EDGE broadcast sent
        // anything at all.
        int calls = server.getRequests().size();

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        assertEquals("nothing is sent over 2G", calls, server.getRequests().size());
        assertTrue(legacy.contains("password"));

        // Only the network type changes; the legacy credentials written above are still in place
        // for this attempt.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.await(() -> !legacy.contains("password")));
        AppHost.idle();
        assertFalse(AuthenticationManager.getInstance().isUserLogged());
        // After refused credentials the legacy access_token is dropped too, not only the password.
        assertFalse(legacy.contains("access_token"));
    }

    private static SharedPreferences legacySession(String username, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the legacy values are stored before any broadcast is
        // sent.
        prefs.edit().putString("username", username).putString("password", password)
                .putString("access_token", "APP_USR-legacy").putString("user_id", "1001").commit();
        return prefs;
    }

    private static void network(int type, int subType) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // ShadowNetworkInfo.newInstance takes the detailed state, type, subtype, availability and
        // state; wifi is given subtype 0, while mobile uses the TelephonyManager network type as
        // subtype.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED));
    }
}
