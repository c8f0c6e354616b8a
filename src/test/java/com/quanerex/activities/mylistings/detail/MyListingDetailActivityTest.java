/*
 * Robolectric tests of the detail screen for a single listing, opened either by tapping a row in
 * my listings or from an item id in the intent. They cover editing the title through the sell flow
 * and seeing it saved on the stub server, handing a pause back to the list screen so the list
 * performs it, and paying to activate a listing when the payment is cancelled. AppHost.listing
 * returns the stored item map, which the tests change before opening a screen and read afterwards
 * to see what the app sent. Results between screens are delivered by hand with receiveResult.
 */
package com.quanerex.activities.mylistings.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.PayPaymentPreferenceActivity;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsFlowActivity;
import com.quanerex.services.CountryConfig;

import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class MyListingDetailActivityTest {


    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void aTappedListingShowsItsDetailAndATitleChangeIsSavedOnTheServer() throws Exception {
        ApiStubServer server = AppHost.server();
        Map<String, Object> item = AppHost.listing("Listing to retitle");
        // The API sends a tag list with each item; an empty one still shows every field.
        item.put("tags", List.of());
        // tapRow waits for the list to load, taps the row and returns the intent the list started,
        // and the detail is built from that intent.
        MyListingDetailActivity detail = AppHost.launch(MyListingDetailActivity.class, tapRow(openList(), "Listing to retitle"));

        assertEquals("Listing to retitle", text(detail, R.id.my_listings_detail_item_title_text));
        assertEquals("Ends in 2 days", text(detail, R.id.my_listings_detail_listing_time_title));
        assertEquals("Listing type: Plata", text(detail, R.id.my_listings_detail_listing_type_title));
        ViewGroup counters = (ViewGroup) detail.findViewById(R.id.my_listings_detail_counters_container);
        // The first counter's label sits three levels down from the container: the counter group,
        // then its inner group, then the text view.
        assertEquals("Questions", ((TextView) ((ViewGroup) ((ViewGroup) counters.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString());

        detail.findViewById(R.id.my_listings_detail_items_field_relative_layout_title).performClick();
        // Tapping the title field starts the sell flow for a result. Its target class is checked
        // before the flow is launched from the same intent.
        ShadowActivity.IntentForResult modify = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SellMotorsFlowActivity.class.getName(), modify.intent.getComponent().getClassName());
        SellMotorsFlowActivity flow = AppHost.launch(SellMotorsFlowActivity.class, modify.intent);
        ((EditText) flow.findViewById(R.id.syi_form_title)).setText("Retitled listing");
        flow.findViewById(R.id.syi_continue).performClick();
        // The new title is saved once the flow finishes, and the test reads it from the same item
        // map it got from AppHost.listing.
        assertTrue(AppHost.await(flow::isFinishing));
        assertEquals("Retitled listing", item.get("title"));

        // Delivering the flow's result back to the detail screen is what refreshes the title and
        // shows the updated notice. idle runs that queued work before the checks.
        shadowOf(detail).receiveResult(modify.intent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        AppHost.idle();
        assertEquals("Retitled listing", text(detail, R.id.my_listings_detail_item_title_text));
        assertEquals("Listing updated", text(detail, R.id.notification_message_message));
        assertEquals("Marca", ((TextView) detail.findViewById(R.id.my_listings_detail_items_field_layout_4)
                .findViewById(R.id.my_listings_detail_items_label)).getText().toString());
    }

    @Test
    public void aDetailActionIsHandedBackToTheListWhichAppliesIt() throws Exception {
        Map<String, Object> item = AppHost.listing("Listing paused from its detail");
        MyListingsActivity list = openList();
        Intent open = tapRow(list, "Listing paused from its detail");
        MyListingDetailActivity detail = AppHost.launch(MyListingDetailActivity.class, open);

        // Pausing from the detail only finishes the screen with a result. The status stays active
        // until the list receives that result and makes the change itself.
        detail.findViewById(R.id.my_listings_detail_pause_button).performClick();
        assertTrue(detail.isFinishing());
        assertEquals("active", item.get("status"));
        shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(AppHost.await(() -> "paused".equals(item.get("status"))));
    }

    @Test
    public void aListingWaitingForPaymentOffersToPayAndACancelledPaymentLeavesItPending() throws Exception {
        ApiStubServer server = AppHost.server();
        Map<String, Object> item = AppHost.listing("Listing waiting for payment");
        item.put("status", "payment_required");
        CountryConfig.updateCountry("MLA");
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        // This test opens the detail by item id alone, with no row tap, after marking the item as
        // waiting for payment.
        Intent byId = new Intent().putExtra("EXTRA_ITEM_ID", (String) item.get("id"));
        MyListingDetailActivity detail = AppHost.launch(MyListingDetailActivity.class, byId);
        assertTrue(AppHost.await(() -> detail.findViewById(R.id.my_listings_detail_pay_and_activate_row).isShown()));

        detail.findViewById(R.id.my_listings_detail_pay_button).performClick();
        assertTrue(AppHost.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PayPaymentPreferenceActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The expected URL is the server base URL, then /checkout/preferences, then pref_id set to
        // the item's id.
        assertEquals(server.getBaseUrl() + "/checkout/preferences?pref_id=" + item.get("id"), pay.intent.getStringExtra("EXTRA_PAYMENT_PREFERENCE_URL"));

        // A cancelled result with no data intent must still leave the screen showing the
        // pending-payment notice.
        shadowOf(detail).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppHost.await(() -> detail.findViewById(R.id.notification_message_message).isShown()));
        assertEquals("Your payment is pending. The listing will be active once it is approved.",
                text(detail, R.id.notification_message_message));
    }

    /** Logs in and opens my listings. */
    private static MyListingsActivity openList() throws Exception {
        CountryConfig.updateCountry("MLA");
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        // The country is set before logging in, and the screen is launched only once both are set.
        return AppHost.launch(MyListingsActivity.class, new Intent());
    }

    /** Taps the row of the listing with the title; returns the intent of the detail it starts. */
    private static Intent tapRow(MyListingsActivity list, String title) throws Exception {
        // Every tab has loaded (a tab still loading holds its own progress view).
        assertTrue(AppHost.await(() -> AppHost.findListing(list.getCurrentFragment().getView(), title) != null
                && list.findViewById(R.id.progressbar_fullscreen) == null));
        // The row's parent is taken to be the ListView, and getPositionForView turns the row into
        // the adapter position that performItemClick needs.
        View row = AppHost.findListing(list.getCurrentFragment().getView(), title);
        ListView table = (ListView) row.getParent();
        table.performItemClick(row, table.getPositionForView(row), 0);
        // Only the next started intent is returned, and the caller launches the detail from it.
        return shadowOf(list).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // A missing id or a view that is not a TextView fails with an exception.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
