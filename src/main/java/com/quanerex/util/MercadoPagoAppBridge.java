/*
 * Opens payment of a payment preference either in a separate payment app, identified by the
 * package name in R.string.mp_package_name, or in a web browser. A shared instance is reached
 * through getInstance and can be swapped with setInstance; the protected constructor allows
 * subclasses for that. The URL-based startPayPreferenceActivity picks the path. The native one
 * needs the app installed and an activity for the pay-preference action. Otherwise the URL is
 * viewed in a browser that is kept from resolving to the payment app.
 */
package com.quanerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quanerex.R;
import com.quanerex.android.authentication.core.AuthenticationManager;

import java.util.List;

public class MercadoPagoAppBridge {
    private static MercadoPagoAppBridge instance = new MercadoPagoAppBridge();
    /**
     * The two request codes let the activity's result handling tell whether the app or the browser
     * path was taken.
     */
    public static final int REQUEST_CODE_PAY_PREFERENCE_NATIVE = 1;
    public static final int REQUEST_CODE_PAY_PREFERENCE_WEB = 2;

    protected MercadoPagoAppBridge() {
    }

    public static MercadoPagoAppBridge getInstance() {
        return instance;
    }

    public static void setInstance(MercadoPagoAppBridge instance) {
        MercadoPagoAppBridge.instance = instance;
    }

    public boolean isMercadoPagoAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws when the package is absent; any exception counts as not installed.
        try {
            pm.getPackageInfo(context.getString(R.string.mp_package_name),
                PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean hasPayPreferenceSupport(Context context) {
        // Only checks that some activity resolves the pay-preference action for a checkout URI;
        // the pref_id in it does not affect that query.
        Uri payPreferenceUri = Uri.parse("mercadopago://checkout?pref_id=xxx");
        Intent i = new Intent(context.getString(R.string.action_pay_preference),
            payPreferenceUri);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager
            .queryIntentActivities(i, 0);
        return list.size() > 0;
    }

    public void startPayPreferenceActivity(Activity activity, String prefId, String payerId,
        int requestCode) {
        Uri uri = Uri.parse(String.format("mercadopago://checkout?pref_id=%s", prefId));
        Intent intent = new Intent(activity.getString(R.string.action_pay_preference), uri);
        activity.startActivityForResult(intent, requestCode);
    }

    private ResolveInfo getBrowserPaymentResolver(Context context,
        Intent url) {
        PackageManager packageManager = context.getPackageManager();
        // Check if we have a default browser
        ResolveInfo defaultHandler = packageManager.resolveActivity(url,
            PackageManager.MATCH_DEFAULT_ONLY);
        // With no default handler, or a default in the payment app, the first other handler from
        // the full query is chosen. If none exists, the default is returned, which is null or the
        // app's own.
        if (defaultHandler == null // No default for this url
            || // is it MP?
            (defaultHandler != null && context.getString(R.string.mp_package_name).equals(
                defaultHandler.activityInfo.packageName))) {
            List<ResolveInfo> urlHandlers =
                packageManager.queryIntentActivities(url, 0);
            for (int i = 0; i < urlHandlers.size(); i++) {
                if (!context.getString(R.string.mp_package_name).equals(
                    urlHandlers.get(i).activityInfo.packageName)) {
                    return urlHandlers.get(i);
                }
            }
        } else {
            return defaultHandler;
        }
        return defaultHandler;
    }

    public void startPayPreferenceActivity(Activity activity, String paymentPreferenceUrl) {
        if (isMercadoPagoAppInstalled(activity) && hasPayPreferenceSupport(activity)) {
            // Everything after the first pref_id= is taken, e.g. a URL ending in
            // checkout?pref_id=123 gives 123.
            String prefId = paymentPreferenceUrl
                .substring(paymentPreferenceUrl.indexOf("pref_id=") + "pref_id=".length());
            String userId = AuthenticationManager.getInstance().getUserId();
            startPayPreferenceActivity(activity, prefId, userId,
                MercadoPagoAppBridge.REQUEST_CODE_PAY_PREFERENCE_NATIVE);
        } else {
            Uri mpUri = Uri.parse(paymentPreferenceUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, mpUri);
            // Avoid opening the url in the MercadoPago app itself
            if (isMercadoPagoAppInstalled(activity)) {
                // Pinning the intent to another component keeps ACTION_VIEW from reopening the URL
                // in the payment app; with no alternative the intent stays unpinned.
                ResolveInfo resolveInfo = getInstance().getBrowserPaymentResolver(activity, intent);
                if (resolveInfo != null) {
                    intent.setClassName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                }
            }
            activity.startActivityForResult(intent,
                MercadoPagoAppBridge.REQUEST_CODE_PAY_PREFERENCE_WEB);
        }
    }
}
