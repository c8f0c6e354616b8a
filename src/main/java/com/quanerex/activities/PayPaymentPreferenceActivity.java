/*
 * Relay activity that passes a payment preference URL to MercadoPagoAppBridge and turns whatever
 * comes back into its own result for the caller. A native payment returns through onActivityResult
 * with a JSON collection. A web payment returns through onNewIntent with a URI whose ending sets
 * the status. Each of these paths sets hasToFinish, and the activity closes in onResume after its
 * result has been set. When the URL extra is missing, it finishes without setting a result.
 */
package com.quanerex.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quanerex.dto.checkout.CheckoutCollection;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.android.logging.Log;
import com.quanerex.util.MercadoPagoAppBridge;

import java.io.IOException;

public class PayPaymentPreferenceActivity extends AbstractActivity {

    public static final String EXTRA_CHECKOUT_COLLECTION = "EXTRA_CHECKOUT_COLLECTION";

    public static final int REQUEST_CODE_PAY_PREFERENCE_NATIVE = 1;
    public static final int REQUEST_CODE_PAY_PREFERENCE_WEB = 2;
    /**
     * Shares the value 1 with Activity.RESULT_FIRST_USER, so callers can tell it apart from
     * RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_REJECTED = 1;

    /**
     * Finishing is deferred to onResume so it happens once this activity is in front again after
     * the bridged screen returns.
     */
    private boolean hasToFinish;

    private String listingPaymentPreferenceUrl;
    private boolean isRelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onActivityCreate - intent="+(getIntent()!=null?getIntent().toString():"null"));

        // Extras are read only on first creation; the fields are not restored from the bundle, so
        // after a recreation the URL is null and the activity finishes.
        if (savedInstanceState==null) {
            listingPaymentPreferenceUrl = getIntent().getStringExtra("EXTRA_PAYMENT_PREFERENCE_URL");
            isRelist = getIntent().getBooleanExtra("EXTRA_PAYMENT_RELIST", false);
        }

        if (listingPaymentPreferenceUrl==null) {
            hasToFinish = true;
        } else {
            startPayPreferenceActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasToFinish) {
            finish();
        }
    }

    private void startPayPreferenceActivity() {
        MercadoPagoAppBridge mercadoPagoAppBridge = MercadoPagoAppBridge.getInstance();
        mercadoPagoAppBridge.startPayPreferenceActivity(this, listingPaymentPreferenceUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult - requestCode="+requestCode
                        +" - resultCode="+resultCode
                        +" - intent="+(data!=null?data.toString():"null"));

        // On the native path, RESULT_OK is parsed, RESULT_CANCELED is passed through, and any
        // other code sets no result. Request code 2 returned here is always reported as canceled;
        // web outcomes that carry a status arrive through onNewIntent instead.
        if (requestCode == REQUEST_CODE_PAY_PREFERENCE_NATIVE) {
            if (resultCode == Activity.RESULT_OK) {
                onNativePaymentResult(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "User canceled payment");
                setResult(resultCode, new Intent());
            }
        } else if (requestCode == REQUEST_CODE_PAY_PREFERENCE_WEB) {
            setResult(Activity.RESULT_CANCELED, new Intent());
        }

        hasToFinish = true;
    }

    private void onNativePaymentResult(Intent intent) {
        String rawResult = intent.getStringExtra("collection");
        CheckoutCollection result;

        try {
            // On a parse failure no result is set, so the caller gets Android's default
            // RESULT_CANCELED.
            result = MLObjectMapper.getInstance().readValue(rawResult, CheckoutCollection.class);
        } catch (IOException e) {
            Log.e(TAG, "Error reading result from MercadoPago app", e);
            return;
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_CHECKOUT_COLLECTION, result);

        // Any status other than approved, pending or in process counts as rejected; pending and
        // in-process outcomes go out as RESULT_OK, so the caller must read the collection's
        // status.
        if (!result.isApproved() && !result.isPending() && !result.isInProcess()) {
            setResult(RESULT_REJECTED, data); //no es un Activity result, es un resultado del pago
        } else {
            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent - intent="+(intent!=null?intent.toString():"null"));

        Uri uri = intent.getData();

        if (uri != null) {
            onWebPaymentResult(uri);
        }

        hasToFinish = true;
    }

    private void onWebPaymentResult(Uri uri) {
        String url = uri.toString();
        Intent result = new Intent();

        // Example: a URI ending in /cancel gives RESULT_CANCELED with no collection, /success
        // gives approved, and /process gives pending. Any other ending returns RESULT_OK with a
        // collection whose status was never set.
        if (url.endsWith("/cancel")) {
            setResult(RESULT_CANCELED, result);

        } else {
            CheckoutCollection collection = new CheckoutCollection();
            if (url.endsWith("/success")) {
                collection.setCollectionStatus("approved");
            } else if (url.endsWith("/process")) {
                collection.setCollectionStatus("pending");
            }
            result.putExtra(EXTRA_CHECKOUT_COLLECTION, collection);
            setResult(Activity.RESULT_OK, result);
        }
    }
}
