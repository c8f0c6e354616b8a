/*
 * Robolectric tests of the seller's listings screen, reached through the home drawer. They cover
 * row action menus that pause or finish a listing, the confirmation dialog shown before finishing,
 * the error notice when the server rejects a change, and the extra tab for listings waiting for
 * payment or review. Listings are created with AppHost.listing, and the tests change or read those
 * maps to set up and check server state. openFromDrawer waits for the current tab's data.
 * rowActions opens a row's menu and returns the list in the newest popup, so actions are picked by
 * position.
 */
package com.quanerex.activities.mylistings.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.mylistings.modify.StatusChangeConfirmationDialog;
import com.quanerex.components.atv.ListingCell;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class MyListingsActivityTest {


    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void drawerOpensTheSellersListingsAndARowActionPausesOne() throws Exception {
        ApiStubServer server = AppHost.server();
        Map<String, Object> item = AppHost.listing("Listing to pause");
        MyListingsActivity activity = openFromDrawer();

        View row = row(activity, "Listing to pause");
        // Each row is a ListingCell, and its status label shows the time left.
        assertEquals("Ends in 2 days", ((ListingCell) row).getStatusLabel().getText().toString());
        ListView actions = rowActions(row);
        // Action index 1 is expected to be Pause here, so its view is built from the popup adapter
        // and checked before it is clicked.
        assertEquals("Pause", ((TextView) actions.getAdapter().getView(1, null, actions)).getText().toString());
        actions.performItemClick(null, 1, 1);

        // The pause reaches the store asynchronously. idle then lets the tab redraw, so the paused
        // row is no longer found in the current tab.
        assertTrue(AppHost.await(() -> "paused".equals(item.get("status"))));
        AppHost.idle();
        assertEquals(null, row(activity, "Listing to pause"));
        // The expected tab title is worked out from the store rather than fixed: it counts the
        // paused items of the logged-in seller. For example, three matches give "Paused (3)".
        int paused = server.getStore().items(each -> "paused".equals(each.get("status"))
                && "VENDEDOR_AR".equals(((Map<?, ?>) each.get("seller")).get("nickname"))).size();
        assertEquals("Paused (" + paused + ")", activity.getPager().getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void finishingAListingAsksFirstAndARejectedChangeShowsAnError() throws Exception {
        ApiStubServer server = AppHost.server();
        Map<String, Object> toFinish = AppHost.listing("Listing to finish");
        Map<String, Object> finishedElsewhere = AppHost.listing("Listing finished elsewhere");
        MyListingsActivity activity = openFromDrawer();

        // Action index 2 finishes the listing. It first shows the confirmation dialog fragment
        // tagged STATUS_CHANGE.
        rowActions(row(activity, "Listing to finish")).performItemClick(null, 2, 2);
        AppHost.idle();
        Dialog dialog = ((StatusChangeConfirmationDialog) activity.getSupportFragmentManager().findFragmentByTag("STATUS_CHANGE")).getDialog();
        assertEquals("Finish this listing?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("It ends in 2 days.", ((TextView) dialog.findViewById(R.id.subtitle)).getText().toString());
        // Cancelling must leave the status active. The menu is then opened again and the second
        // dialog is confirmed.
        dialog.findViewById(R.id.cancel_button).performClick();
        AppHost.idle();
        assertEquals("active", toFinish.get("status"));
        rowActions(row(activity, "Listing to finish")).performItemClick(null, 2, 2);
        AppHost.idle();
        ((StatusChangeConfirmationDialog) activity.getSupportFragmentManager().findFragmentByTag("STATUS_CHANGE")).getDialog()
                .findViewById(R.id.confirm_button).performClick();
        assertTrue(AppHost.await(() -> "closed".equals(toFinish.get("status"))));

        // The listing is closed in the store without the app's knowledge, so the pause sent
        // through action 1 fails. The tab shows the error notice and the status stays closed.
        finishedElsewhere.put("status", "closed");
        rowActions(row(activity, "Listing finished elsewhere")).performItemClick(null, 1, 1);
        assertTrue(AppHost.await(() -> activity.getCurrentFragment().getView().findViewById(R.id.notification_message_message).isShown()));
        assertEquals("The action could not be completed. Try again.", ((TextView) activity.getCurrentFragment().getView()
                .findViewById(R.id.notification_message_message)).getText().toString());
        assertEquals("closed", finishedElsewhere.get("status"));
    }

    @Test
    public void aListingWaitingForPaymentAddsThePendingTabWhereItsRowSaysSo() throws Exception {
        AppHost.listing("Listing waiting for payment").put("status", "payment_required");
        AppHost.listing("Listing under review").put("status", "pending");
        MyListingsActivity activity = openFromDrawer();

        // With listings waiting for payment and under review, the pager has four tabs, with the
        // pending tab at index 3.
        assertEquals(4, activity.getPager().getAdapter().getCount());
        assertTrue(activity.getPager().getAdapter().getPageTitle(3).toString().startsWith("Pending ("));
        activity.getPager().setCurrentItem(3);
        assertTrue(AppHost.await(() -> row(activity, "Listing waiting for payment") != null));
        assertEquals("Pay the listing fee to activate this listing", ((TextView) row(activity, "Listing waiting for payment")
                .findViewById(R.id.listing_notification_message)).getText().toString());
        // A pending listing without a moderation entry still shows its own row.
        assertTrue(AppHost.await(() -> row(activity, "Listing under review") != null));
    }

    /**
     * The splash screen is launched before logging in, and the drawer click only records the
     * intent that the listings screen is then launched from.
     */
    private static MyListingsActivity openFromDrawer() throws Exception {
        CountryConfig.updateCountry("MLA");
        SplashActivity home = AppHost.launch(SplashActivity.class, null);
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, AppHost.drawerPosition(drawer, "my_listings"), 0);
        MyListingsActivity activity = AppHost.launch(MyListingsActivity.class, shadowOf(home).getNextStartedActivity());
        // The wait ends once the current tab's mMyListings field is set, which is what makes its
        // rows searchable.
        assertTrue(AppHost.await(() -> activity.getCurrentFragment().mMyListings != null));
        return activity;
    }

    /** The shown row of the listing with the title, or null. */
    private static View row(MyListingsActivity activity, String title) {
        return AppHost.findListing(activity.getCurrentFragment().getView(), title);
    }


    /** Opens the row's action menu and returns its list. */
    private static ListView rowActions(View row) {
        row.findViewById(R.id.row_listing_menu).performClick();
        AppHost.idle();
        // The menu is a popup window outside the row's view tree, so its list is reached through
        // the latest popup recorded by the application shadow.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
