package com.quanerex.tracking;

import android.content.Context;

import com.quanerex.android.logging.Log;

/**
 * Install and event attribution. The attribution SDK is not part of this build, so the calls are
 * only logged.
 */
public class AppsFlyerWrapper {

    private static final String TAG = "AppsFlyerWrapper";

    public static void init() {
        Log.d(TAG, "Attribution initialized");
    }

    /**
     * Reports an app start.
     */
    public static void sendTracking(Context context) {
        Log.d(TAG, "Tracking app start of %s", context.getPackageName());
    }

    /**
     * Reports an event with its value, which may be empty.
     */
    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.d(TAG, "Tracking event %s: %s", eventName, eventValue);
    }
}
