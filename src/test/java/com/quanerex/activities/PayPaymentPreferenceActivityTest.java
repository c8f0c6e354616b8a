/*
 * Tests how the payment screen pays a preference URL and reports the outcome to its caller. When a
 * package resolving the pay-preference action is installed in the shadow package manager, the
 * screen starts that app for a result and maps its collection JSON to its own result code. Without
 * that package, it opens the URL with a view intent and waits for a deep link back through
 * onNewIntent. In the checked cases, the result intent carries a CheckoutCollection.
 */
package com.quanerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.dto.checkout.CheckoutCollection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayPaymentPreferenceActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void thePaymentsAppPaysThePreferenceAndItsAnswerGoesBackToTheCaller() throws Exception {
        // Must come before the launch, since the checkout intent is already recorded right after
        // launching; the second test skips this and so gets the web route.
        installPaymentsApp();

        PayPaymentPreferenceActivity pay = launch("MLA77");
        // getNextStartedActivityForResult removes the recorded intent, so each launch's intent is
        // read only once.
        ShadowActivity.IntentForResult checkout = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(pay.getString(R.string.action_pay_preference), checkout.intent.getAction());
        // The item id travels as the pref_id query parameter of the URL built by url(), and the
        // screen carries it into the checkout intent's data.
        assertEquals("MLA77", checkout.intent.getData().getQueryParameter("pref_id"));
        // The payments app (outside the app) answers that nothing was paid.
        shadowOf(pay).receiveResult(checkout.intent, Activity.RESULT_OK,
                new Intent().putExtra("collection", "{\"collection_status\":\"rejected\"}"));
        // receiveResult feeds the answer back to the activity. A RESULT_OK whose collection status
        // is rejected is still turned into the screen's own RESULT_REJECTED code.
        assertEquals(PayPaymentPreferenceActivity.RESULT_REJECTED, shadowOf(pay).getResultCode());
        assertEquals("rejected", collection(pay).getCollectionStatus());

        // A fresh activity for a second item, since the first one has already set its result; an
        // approved collection passes RESULT_OK through.
        pay = launch("MLA78");
        checkout = shadowOf(pay).getNextStartedActivityForResult();
        shadowOf(pay).receiveResult(checkout.intent, Activity.RESULT_OK,
                new Intent().putExtra("collection", "{\"collection_status\":\"approved\"}"));
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(collection(pay).isApproved());
    }

    @Test
    public void withoutThePaymentsAppTheWebPaymentReturnsThroughItsLink() throws Exception {
        // No package resolves the pay-preference action in this test, so the screen falls back to
        // an ACTION_VIEW of the same URL.
        PayPaymentPreferenceActivity pay = launch("MLA79");
        ShadowActivity.IntentForResult web = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, web.intent.getAction());
        assertEquals(url("MLA79"), web.intent.getDataString());

        // A deep link with the process path comes back as RESULT_OK with a pending collection, not
        // an approved one.
        pay.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melituc://checkout/process")));
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(collection(pay).isPending());

        pay = launch("MLA80");
        // The cancel path ends with RESULT_CANCELED; no collection is checked for it.
        pay.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melituc://checkout/cancel")));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    /** Opens the payment of an item as the sell congrats screen does. */
    private static PayPaymentPreferenceActivity launch(String itemId) throws Exception {
        // Carries the URL and the item id under the two extras the launch of the screen needs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayPaymentPreferenceActivity.class)
                .putExtra("EXTRA_PAYMENT_PREFERENCE_URL", url(itemId)).putExtra("EXTRA_ITEM_ID", itemId);
        return AppHost.launch(PayPaymentPreferenceActivity.class, intent);
    }

    private static String url(String itemId) throws Exception {
        // Built on the stub server's base URL, which server() also sets as the app's API address;
        // the item id doubles as the pref_id, e.g. MLA79 gives
        // ".../checkout/preferences?pref_id=MLA79".
        return AppHost.server().getBaseUrl() + "/checkout/preferences?pref_id=" + itemId;
    }

    private static CheckoutCollection collection(Activity activity) {
        // Reads the intent the activity passed to setResult; this throws NullPointerException if
        // the activity set no result intent.
        return (CheckoutCollection) shadowOf(activity).getResultIntent()
                .getSerializableExtra(PayPaymentPreferenceActivity.EXTRA_CHECKOUT_COLLECTION);
    }

    /** Installs the payments app with its pay-preference screen. */
    private static void installPaymentsApp() {
        // The package name is read from the app's own resources, so the installed package matches
        // the name the app defines.
        String packageName = RuntimeEnvironment.getApplication().getString(R.string.mp_package_name);
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        ResolveInfo checkout = new ResolveInfo();
        checkout.activityInfo = new ActivityInfo();
        checkout.activityInfo.packageName = packageName;
        checkout.activityInfo.name = "Checkout";
        // Gives the shadow package manager an activity to resolve for the pay-preference action;
        // the pref_id in this URI is not the item being paid.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(
                RuntimeEnvironment.getApplication().getString(R.string.action_pay_preference),
                Uri.parse("mercadopago://checkout?pref_id=xxx")), checkout);
    }
}
