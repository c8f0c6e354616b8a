/*
 * Tests the seller web page screen, whose WebView is expected to load the stub base URL plus
 * /perfil/ and the logged-in user's nickname. The first test reaches the screen from the home
 * drawer's public_profile entry. The second launches it with no user, so the lookup fails and an
 * error overlay appears inside the WebView. It then logs in and checks that reload loads the new
 * user's page and removes the overlay.
 */
package com.quanerex.activities.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.vip.subsections.SellerWebViewActivity;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SellerWebViewActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void theDrawerOpensTheLoggedUsersPublicProfilePage() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // AppHost.drawerPosition looks up the entry's index by its key, so the click does not
        // depend on where the entry sits in the drawer.
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "public_profile"), 0);
        // The intent the drawer started is only recorded, so it is launched by hand.
        SellerWebViewActivity profile = AppHost.launch(SellerWebViewActivity.class, shadowOf(home).getNextStartedActivity());

        WebView page = (WebView) profile.findViewById(R.id.reputation_webview);
        // The URL is loaded after launch, so the test waits for the WebView shadow to record one
        // before comparing.
        assertTrue(AppHost.await(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertEquals(server.getBaseUrl() + "/perfil/VENDEDOR_AR", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aFailedLookupShowsAnErrorWhoseReloadAsksAgain() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLA");
        SellerWebViewActivity profile = AppHost.launch(SellerWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SellerWebViewActivity.class));
        WebView page = (WebView) profile.findViewById(R.id.reputation_webview);
        // The overlay is searched for under page because it is added as a child of the WebView
        // itself, not of the activity layout.
        assertTrue(AppHost.await(() -> page.findViewById(R.id.error_overlay_reload_button) != null));

        // Logging in only after the failure shows that reload reads the current session instead of
        // a value kept from the first attempt.
        AppHost.logIn("VENDEDOR_BR", "secret-br");
        page.findViewById(R.id.error_overlay_reload_button).performClick();
        assertTrue(AppHost.await(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertEquals(server.getBaseUrl() + "/perfil/VENDEDOR_BR", shadowOf(page).getLastLoadedUrl());
        // Zero children means the overlay was taken out of the WebView once the page loaded.
        assertEquals(0, page.getChildCount());
    }
}
