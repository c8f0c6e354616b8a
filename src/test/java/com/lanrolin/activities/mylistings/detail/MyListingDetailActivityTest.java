/*
 * Drives the my-listing detail screen along the path a user takes to reach it. Each test sets the
 * country, launches the launcher activity and logs a seller in against the stub API server. It
 * then clicks the drawer's free_listing section and launches the detail activity from the intent
 * that click recorded. One test checks the free-listing card and its click into the item view; the
 * other checks the sell offer shown to a seller who has no listings.
 */
package com.lanrolin.activities.mylistings.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.syi.SellVerticalActivity;
import com.quanerex.activities.vip.VIPMotorsActivity;
import com.quanerex.dto.item.Item;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class MyListingDetailActivityTest {


    @After
    public void tearDown() {
        // Resets static app state and the server's data after each test, so the listing or user a
        // test adds does not reach the next one.
        AppHost.endProcess();
    }

    @Test
    public void theDrawerShowsTheSellersFreeListingWhichOpensItsItemView() throws Exception {
        // listing copies item MLA1 into the store under a new id, with a stop time two days and
        // one minute ahead; the assertion below expects the status line to show that as "Ends in 2
        // days".
        Map<String, Object> item = AppHost.listing("My free listing");
        // Set on the map that addItem returned; the test expects the store to serve this same map,
        // so the listing comes back as free.
        item.put("listing_type_id", "free");
        MyListingDetailActivity detail = openFromDrawer("VENDEDOR_AR", "secret-ar");

        // The detail loads asynchronously. await idles the main looper for up to ten seconds until
        // the item card shows, and a false result fails the assertion.
        assertTrue(AppHost.await(() -> detail.findViewById(R.id.item_info).isShown()));
        assertEquals("My free listing", ((TextView) detail.findViewById(R.id.row_item_title)).getText().toString());
        assertTrue(detail.findViewById(R.id.status_layout_active).isShown());
        assertEquals("Ends in 2 days", ((TextView) detail.findViewById(R.id.row_item_status_finish)).getText().toString());
        detail.findViewById(R.id.holder).performClick();
        Intent vip = shadowOf(detail).getNextStartedActivity();
        assertEquals(VIPMotorsActivity.class.getName(), vip.getComponent().getClassName());
        // The item view gets the listing serialized as EXTRA_ITEM, and its id must be the one the
        // store assigned when the listing was copied.
        assertEquals(item.get("id"), ((Item) vip.getSerializableExtra("EXTRA_ITEM")).getId());
    }

    @Test
    public void withoutAFreeListingItOffersToSell() throws Exception {
        ApiStubServer server = AppHost.server();
        // Copies the seeded seller's record into a new store user, then renames that copy, so
        // login finds an account that owns no listings while the seeded user stays as it was.
        Map<String, Object> seller = server.getStore().addUser(new LinkedHashMap<String, Object>(server.getStore().userByLogin("VENDEDOR_AR")));
        seller.putAll(Map.of("nickname", "VENDEDOR_SIN_AVISOS", "email", "sin.avisos@example.com"));
        MyListingDetailActivity detail = openFromDrawer("VENDEDOR_SIN_AVISOS", "secret-ar");

        assertTrue(AppHost.await(() -> detail.findViewById(R.id.item_info_no_item).isShown()));
        // Only the no-item card shows here; the item card must stay hidden.
        assertTrue(!detail.findViewById(R.id.item_info).isShown());
        ((ViewGroup) detail.findViewById(R.id.item_info_no_item)).getChildAt(1).performClick();
        // Clicking the no-item card's second child starts the sell flow.
        assertEquals(SellVerticalActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicking the drawer does not open the detail, because Robolectric only records the started
     * intent. The detail is therefore launched by hand with that recorded intent, after the
     * country is set, the launcher is up and the seller is logged in.
     */
    private static MyListingDetailActivity openFromDrawer(String user, String password) throws Exception {
        CountryConfig.updateCountry("MLA");
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        AppHost.logIn(user, password);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // drawerPosition fails the test with an AssertionError if there is no section named
        // free_listing.
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "free_listing"), 0);
        return AppHost.launch(MyListingDetailActivity.class, shadowOf(home).getNextStartedActivity());
    }
}
