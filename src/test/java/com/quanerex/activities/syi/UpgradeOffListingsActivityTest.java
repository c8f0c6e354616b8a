/*
 * Covers upgrading an active listing's type. A test opens my listings, picks upgrade in the row's
 * menu, chooses gold on the upgrade screen and confirms, which starts an external view of the
 * payment preference URL. The outcome arrives as a new intent on the app's link, either success or
 * cancel. The upgrade screen then finishes with a result that is handed back to the list to
 * produce its notification message. The list and the started-for-result record are kept in fields
 * because messageInList needs both after upgradeFromList returns.
 */
package com.quanerex.activities.syi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeOffListingsActivityTest {


    @After
    public void tearDown() {
        // Runs after each test and ends the hosted app process that the test launched.
        AppHost.endProcess();
    }

    /**
     * Set by upgradeFromList and read by messageInList, so those must be called in that order.
     */
    private MyListingsActivity list;
    /**
     * The list's start of the upgrade screen. The result is delivered back against its intent.
     */
    private ShadowActivity.IntentForResult open;

    @Test
    public void anActiveListingIsUpgradedAfterTheWebPaymentAndTheListSaysSo() throws Exception {
        ApiStubServer server = AppHost.server();
        Map<String, Object> item = listing(server, "Listing to upgrade");
        UpgradeOffListingsActivity upgrade = upgradeFromList("Listing to upgrade");

        // gold is the tag of the type card; the confirm dialog must name it Oro.
        DialogFragment dialog = pick(upgrade, "gold");
        assertEquals("Oro", ((TextView) dialog.getDialog().findViewById(R.id.listing_type_name)).getText().toString());
        dialog.getDialog().findViewById(R.id.confirm_button).performClick();
        // Waits until confirming has started the payment view for a result.
        assertTrue(AppHost.await(() -> shadowOf(upgrade).peekNextStartedActivityForResult() != null));
        Intent payment = shadowOf(upgrade).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        // The URL carries the upgraded item's own id as pref_id.
        assertEquals(server.getBaseUrl() + "/checkout/preferences?pref_id=" + item.get("id"), payment.getDataString());
        // The stub parks the requested type in pending_listing_type_id until the payment settles.
        assertEquals("gold", item.get("pending_listing_type_id"));

        // The payment site approves the payment, then sends the user back through the app's link.
        item.put("listing_type_id", item.remove("pending_listing_type_id"));
        // After the store is updated by hand above, the success path of the app link reaches the
        // already open screen through onNewIntent.
        upgrade.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melituc://upgrade/pay/success")));
        assertTrue(AppHost.await(upgrade::isFinishing));
        // Success finishes with RESULT_OK, which the list turns into the upgraded message.
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        assertEquals("Your listing was upgraded to Oro.", messageInList(upgrade));
    }

    @Test
    public void aCancelledWebPaymentKeepsTheListingTypeAndReportsTheFailure() throws Exception {
        Map<String, Object> item = listing(AppHost.server(), "Listing whose upgrade is cancelled");
        UpgradeOffListingsActivity upgrade = upgradeFromList("Listing whose upgrade is cancelled");
        // Same path as the first test up to the confirm click.
        pick(upgrade, "gold").getDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(AppHost.await(() -> shadowOf(upgrade).peekNextStartedActivityForResult() != null));

        upgrade.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melituc://upgrade/pay/cancel")));
        // The test checks for finishing right away, without waiting, after a cancel.
        assertTrue(upgrade.isFinishing());
        // A cancel finishes with result code 1, which differs from RESULT_OK.
        assertEquals(1, shadowOf(upgrade).getResultCode());
        assertEquals("The payment for Oro failed. Try again.", messageInList(upgrade));
        // The type is unchanged: the MLA1 copy was silver, and nothing moved the pending type.
        assertEquals("silver", item.get("listing_type_id"));
    }

    /**
     * Copies MLA1 under a new title, so each test has a listing of its own to find in the list.
     */
    private static Map<String, Object> listing(ApiStubServer server, String title) {
        Map<String, Object> item = new LinkedHashMap<String, Object>(server.getStore().item("MLA1"));
        item.put("title", title);
        return server.getStore().addItem("MLA", item);
    }

    /** Logs in, opens my listings and picks "upgrade" in the row's menu; launches the screen it starts for a result. */
    private UpgradeOffListingsActivity upgradeFromList(String title) throws Exception {
        CountryConfig.updateCountry("MLA");
        AppHost.logIn("VENDEDOR_AR", "secret-ar");
        // Without a tab extra the list opens on its default tab, where the copy is looked for.
        list = AppHost.launch(MyListingsActivity.class, new Intent());
        // Every tab has loaded (a tab still loading holds its own progress view).
        assertTrue(AppHost.await(() -> AppHost.findListing(list.getCurrentFragment().getView(), title) != null
                && list.findViewById(R.id.progressbar_fullscreen) == null));
        // Opens the row's menu, then idles so the popup window exists before it is read.
        AppHost.findListing(list.getCurrentFragment().getView(), title).findViewById(R.id.row_listing_menu).performClick();
        AppHost.idle();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
        // The popup item clicked at position 3 starts the upgrade screen for a result. That record
        // is kept in open for messageInList.
        assertTrue(AppHost.await(() -> shadowOf(list).peekNextStartedActivityForResult() != null));
        open = shadowOf(list).getNextStartedActivityForResult();
        return AppHost.launch(UpgradeOffListingsActivity.class, open.intent);
    }

    private static DialogFragment pick(UpgradeOffListingsActivity upgrade, String listingTypeId) {
        // Type cards are found by tag inside their container. Idling lets the click add the dialog
        // fragment before it is looked up.
        upgrade.findViewById(R.id.syi_listing_types_content_container).findViewWithTag(listingTypeId).performClick();
        AppHost.idle();
        // The confirm dialog is the fragment tagged UPGRADE.
        return (DialogFragment) upgrade.getSupportFragmentManager().findFragmentByTag("UPGRADE");
    }

    /** Hands the upgrade's result to the list and returns the message the list shows. */
    private String messageInList(UpgradeOffListingsActivity upgrade) {
        // Delivers the upgrade screen's result code and data to the list, against the intent the
        // list started.
        shadowOf(list).receiveResult(open.intent, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
        AppHost.idle();
        // The message is read from the current tab's notification view.
        return ((TextView) list.getCurrentFragment().getView().findViewById(R.id.notification_message_message)).getText().toString();
    }

}
