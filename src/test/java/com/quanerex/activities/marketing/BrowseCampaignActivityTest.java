/*
 * Robolectric tests of the deep-link router BrowseCampaignActivity. Each link is first resolved
 * against the app's manifest through the package manager, then the router is launched with it, and
 * the tests inspect the activity it starts. The cases are app-scheme item and search links,
 * campaign links sent to an external browser, and the same links with open_native handled inside
 * the app. The home screen is the fallback when the item is missing or no site can be found.
 * Before each test, preferences and the country are cleared, so any site a test sees was derived
 * from the link.
 */
package com.quanerex.activities.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.quanerex.AppHost;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.activities.vip.VIPMotorsActivity;
import com.quanerex.dto.generic.PMS;
import com.quanerex.dto.item.Item;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseCampaignActivityTest {

    /**
     * Campaign link prefix; tests append an encoded go URL and, for in-app handling,
     * "&open_native=true".
     */
    private static final String CAMPAIGN = "http://pms.ar.example/jm/PmsTrk?tool=5&go=";

    @Before
    public void noSiteYet() {
        // commit writes synchronously, so the cleared preferences are in place before the test
        // body runs; updateCountry(null) leaves no site configured.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        CountryConfig.updateCountry(null);
    }

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void appLinkWithAnItemIdOpensTheItemOnItsSiteAndAMissingItemGoesHome() throws Exception {
        ApiStubServer server = AppHost.server();
        // No site is set at this point, so the MLA site asserted below has to come from the item
        // id.
        Activity router = open("autoplaza://item?id=MLA1&tool=77&word=corolla");

        // The router starts the item screen only after loading the item, so the test waits for the
        // started intent.
        Intent vip = awaitStarted(router);
        assertEquals(VIPMotorsActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("FROM_NOTIFICATION", vip.getAction());
        assertTrue(vip.getBooleanExtra("FROM_CAMPAIGN_INTENT", false));
        assertEquals("Toyota Corolla 1.8 XEI", ((Item) vip.getSerializableExtra("EXTRA_ITEM")).getTitle());
        // The PMS record is of type VIP and carries the link's tool and word parameters as tool id
        // and query.
        PMS pms = (PMS) vip.getSerializableExtra("EXTRA_PMS");
        assertEquals(PMS.PMSType.VIP, pms.getType());
        assertEquals("77", pms.getToolId());
        assertEquals("corolla", pms.getQuery());
        assertEquals("the site comes from the item id", "MLA", CountryConfig.getInstance().getSiteId());
        assertTrue(server.getRequests().stream().anyMatch(call -> call.path().endsWith("/items/MLA1")));
        // After handing off, the router finishes itself.
        assertTrue(router.isFinishing());

        // A campaign link that opens natively, whose go URL names an item the server does not have.
        router = open(CAMPAIGN + Uri.encode("http://autos.example.com.ar/MLA-999-coupe_JM") + "&open_native=true");
        // The path segment MLA-999 of the go URL becomes the item id MLA999 in the request checked
        // below; because the item can't be loaded, the router starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), awaitStarted(router).getComponent().getClassName());
        assertTrue(server.getRequests().stream().anyMatch(call -> call.path().endsWith("/items/MLA999")));
    }

    @Test
    public void appLinkWithAListingUrlSearchesItsSiteWithTheCampaign() throws Exception {
        ApiStubServer server = AppHost.server();
        String go = "http://autos.example.com.ar/toyota";
        // Encoding keeps the go URL's own slashes and colons inside a single go parameter.
        Activity router = open("autoplaza://search?tool=5&word=toyota&go=" + Uri.encode(go));

        Intent search = awaitStarted(router);
        assertEquals(SearchItemsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        // The go URL reaches the search screen unchanged under URL_GO.
        assertEquals(go, search.getStringExtra(BrowseCampaignActivity.URL_GO));
        assertEquals(PMS.PMSType.SEARCH, ((PMS) search.getSerializableExtra("EXTRA_PMS")).getType());
        assertEquals("the site comes from the go URL", "MLA", CountryConfig.getInstance().getSiteId());

        // The router's intent is launched as the results screen, which must search the site with
        // word as q and forward the encoded go URL as campaign_url.
        SearchItemsActivity results = AppHost.launch(SearchItemsActivity.class, search);
        assertTrue(AppHost.await(() -> server.getRequests().stream().anyMatch(call -> call.path().endsWith("/sites/MLA/search")
                && call.query().contains("q=toyota") && call.query().contains("campaign_url=" + Uri.encode(go)))));
        // Waits until the adapter's first entry is an Item, then requires exactly one result.
        assertTrue(AppHost.await(() -> results.getListView().getAdapter().getItem(0) instanceof Item));
        assertEquals(1, results.getListView().getAdapter().getCount());
        assertEquals("Toyota Corolla 1.8 XEI", ((Item) results.getListView().getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void campaignLinksGoToTheBrowserUnlessNativeAndHomeWhenNoSiteResolves() throws Exception {
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        // Registers a browser activity that accepts http VIEW intents in the default category, so
        // the router can resolve an outside handler for a non-native link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        String link = CAMPAIGN + Uri.encode("http://www.example.org/ofertas");

        Activity router = open(link);
        // Read without waiting, so the browser hand-off is expected to have started during launch.
        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(browser, opened.getComponent());
        // The browser receives the whole campaign link, tracking prefix included, not just the go
        // URL.
        assertEquals(link, opened.getDataString());
        assertTrue(router.isFinishing());

        // Native, but neither the go URL nor the locale (en-US) names a site.
        router = open(link + "&open_native=true");
        assertEquals(SplashActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        // The failed lookup leaves the country unconfigured instead of choosing a default site.
        assertTrue(!CountryConfig.getInstance().isCountryConfigured());
    }

    /** Resolves the VIEW link through the app's manifest, as the system would, and starts the router with it. */
    private static Activity open(String url) throws Exception {
        // BROWSABLE and setPackage limit resolution to this app's activities that accept browser
        // links; the assertion uses the url as its message, so a mismatch names the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(url, BrowseCampaignActivity.class.getName(), handler.activityInfo.name);
        // setClassName makes the launch explicit, aimed at the component that resolveActivity
        // chose.
        return AppHost.launch(BrowseCampaignActivity.class, view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in this
        // one-slot array at the moment it is non-null instead of fetching it again.
        Intent[] started = new Intent[1];
        assertTrue(AppHost.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return started[0];
    }
}
