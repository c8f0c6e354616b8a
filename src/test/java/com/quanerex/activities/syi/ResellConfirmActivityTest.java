/*
 * Exercises relisting a finished listing end to end. Each test copies a stored item into a closed
 * listing on the API stub, reaches the confirm screen through the finished tab of my listings and
 * its row menu, and confirms. A paid listing type must come back as a payment-required flow whose
 * congrats screen opens the payment URL for the new item. A free one must become active and lead
 * back to the finished listings. The stub store is shared by the app and the asserts, and the old
 * and new items share a title, so they are told apart by identity.
 */
package com.quanerex.activities.syi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.PayPaymentPreferenceActivity;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.enums.ResellAlternativeFlow;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class ResellConfirmActivityTest {


    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void aFinishedListingIsRelistedWithItsTypeAndItsFeeIsPaid() throws Exception {
        ApiStubServer server = AppHost.server();
        // silver is the old listing's type, and the confirm screen must show it with the label
        // Plata.
        Map<String, Object> old = listing(server, "Listing to relist", "silver");
        ResellConfirmActivity confirm = AppHost.launch(ResellConfirmActivity.class, relistFromList("VENDEDOR_AR", "secret-ar", "Listing to relist"));

        assertEquals("Listing to relist", ((TextView) confirm.findViewById(R.id.resell_confirm_title_text)).getText().toString());
        assertEquals("Listing type: Plata", ((TextView) confirm.findViewById(R.id.resell_confirm_listing_type_text)).getText().toString());
        // Polls until the confirm screen has started its next activity; reading it straight after
        // the click could find none yet.
        confirm.findViewById(R.id.resell_confirm_button).performClick();
        assertTrue(AppHost.await(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        Intent done = shadowOf(confirm).getNextStartedActivity();
        // A paid type sends the congrats screen into the payment-required branch through this
        // serialized extra.
        assertEquals(ResellAlternativeFlow.PAYMENT_REQUIRED, done.getSerializableExtra("EXTRA_RESELL_ALTERNATIVE_FLOW"));
        // The original item itself, the map the test kept, gains the relisted sub status.
        assertEquals(List.of("relisted"), old.get("sub_status"));
        // The relist creates a copy with the same title, so the filter excludes the old map by
        // reference to find only the new item.
        List<Map<String, Object>> relisted = server.getStore().items(each -> "Listing to relist".equals(each.get("title")) && each != old);
        // With a paid type the new item waits at payment_required until the fee is paid.
        assertEquals("payment_required", relisted.get(0).get("status"));

        // The congrats screen is launched with the very intent the confirm screen started, so it
        // reads the alternative flow extra checked above.
        ResellCongratsActivity congrats = AppHost.launch(ResellCongratsActivity.class, done);
        assertTrue(congrats.findViewById(R.id.resell_congrats_payment_required).isShown());
        congrats.findViewById(R.id.pay).performClick();
        assertTrue(AppHost.await(() -> shadowOf(congrats).peekNextStartedActivity() != null));
        Intent pay = shadowOf(congrats).getNextStartedActivity();
        assertEquals(PayPaymentPreferenceActivity.class.getName(), pay.getComponent().getClassName());
        // The payment URL joins the stub's base URL with the new item's id, not the old one's.
        assertEquals(server.getBaseUrl() + "/checkout/preferences?pref_id=" + relisted.get(0).get("id"), pay.getStringExtra("EXTRA_PAYMENT_PREFERENCE_URL"));
    }

    @Test
    public void aFreeRelistNeedsNoPaymentAndBackReturnsToTheFinishedListings() throws Exception {
        ApiStubServer server = AppHost.server();
        // Clones VENDEDOR_AR into a separate user and renames it, so the free listing is owned by
        // a seller that only this test logs in as.
        Map<String, Object> seller = server.getStore().addUser(new LinkedHashMap<String, Object>(server.getStore().userByLogin("VENDEDOR_AR")));
        seller.putAll(Map.of("nickname", "VENDEDOR_RELIST", "email", "relist@example.com"));
        Map<String, Object> old = listing(server, "Free listing to relist", "free");
        // The copy of MLA1 is given to the new seller so that it shows in that seller's finished
        // listings.
        old.put("seller", Map.of("id", seller.get("id"), "nickname", "VENDEDOR_RELIST"));
        ResellConfirmActivity confirm = AppHost.launch(ResellConfirmActivity.class,
                relistFromList("VENDEDOR_RELIST", "secret-ar", "Free listing to relist"));

        confirm.findViewById(R.id.resell_confirm_button).performClick();
        assertTrue(AppHost.await(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        Intent done = shadowOf(confirm).getNextStartedActivity();
        // A missing alternative flow extra means the relist needed no payment.
        assertEquals(null, done.getSerializableExtra("EXTRA_RESELL_ALTERNATIVE_FLOW"));
        assertTrue(confirm.isFinishing());
        // A free relist goes straight to active.
        assertEquals("active", server.getStore().items(each -> "Free listing to relist".equals(each.get("title")) && each != old).get(0).get("status"));

        ResellCongratsActivity congrats = AppHost.launch(ResellCongratsActivity.class, done);
        assertEquals("Your vehicle was relisted!", ((TextView) congrats.findViewById(R.id.resell_congrats_title)).getText().toString());
        // Without a fee the pay button stays hidden.
        assertTrue(!congrats.findViewById(R.id.pay).isShown());
        // Back from congrats finishes it and starts my listings. Launching that intent must land
        // on pager index 2, the page this test expects for finished listings.
        congrats.onBackPressed();
        assertTrue(congrats.isFinishing());
        MyListingsActivity list = AppHost.launch(MyListingsActivity.class, shadowOf(congrats).getNextStartedActivity());
        assertEquals(2, list.getPager().getCurrentItem());
    }

    /**
     * Copies the store's MLA1 item, so the fixture itself is not modified, and turns the copy into
     * a closed listing with the given title and type. It returns what addItem gives back, which
     * the tests then watch for changes made by the app.
     */
    private static Map<String, Object> listing(ApiStubServer server, String title, String type) {
        Map<String, Object> item = new LinkedHashMap<String, Object>(server.getStore().item("MLA1"));
        // A stop_time 60000 ms in the past makes the listing one that has already ended.
        item.putAll(Map.of("title", title, "listing_type_id", type, "status", "closed", "stop_time", System.currentTimeMillis() - 60000));
        return server.getStore().addItem("MLA", item);
    }

    /** Logs in, opens the finished listings and picks "relist" in the row's menu; returns the intent of the screen it starts. */
    private static Intent relistFromList(String user, String password, String title) throws Exception {
        // Sets the site to MLA, the site of the copied item, before logging in and opening the
        // list.
        CountryConfig.updateCountry("MLA");
        AppHost.logIn(user, password);
        // The tab extra opens the list directly on the finished tab, where the closed listing
        // appears.
        MyListingsActivity list = AppHost.launch(MyListingsActivity.class,
                new Intent().putExtra("EXTRA_LISTINGS_TAB", MyListingsActivity.FINISHED_TAB));
        // Every tab has loaded (a tab still loading holds its own progress view).
        assertTrue(AppHost.await(() -> AppHost.findListing(list.getCurrentFragment().getView(), title) != null
                && list.findViewById(R.id.progressbar_fullscreen) == null));
        // Opens the row's menu, then idles so the popup window exists before it is read.
        AppHost.findListing(list.getCurrentFragment().getView(), title).findViewById(R.id.row_listing_menu).performClick();
        AppHost.idle();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        // The popup item clicked at position 1 starts the confirm screen. This waits for it and
        // returns its intent without launching it, so each caller launches it itself.
        assertTrue(AppHost.await(() -> shadowOf(list).peekNextStartedActivity() != null));
        return shadowOf(list).getNextStartedActivity();
    }

}
