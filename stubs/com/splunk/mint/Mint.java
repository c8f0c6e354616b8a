// Stand-in for the Mint crash reporter (com.splunk.mint), which no registry serves.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporter front end. Nothing is sent anywhere: events, breadcrumbs and handled exceptions go
 * to the device log, and an uncaught exception reaches the callback's lastBreath before the
 * previous handler runs.
 */
public final class Mint {

    private static final String TAG = "Mint";

    private static volatile MintCallback callback;

    private static boolean sessionStarted;

    private Mint() {
    }

    /**
     * Starts the session once per process by chaining an uncaught exception handler.
     */
    public static synchronized void initAndStartSession(Context context, String apiKey) {
        if (sessionStarted) {
            return;
        }
        sessionStarted = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                MintCallback current = callback;
                if (current != null) {
                    current.lastBreath(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void setMintCallback(MintCallback mintCallback) {
        callback = mintCallback;
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.d(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logException(Exception exception) {
        Log.w(TAG, "handled exception", exception);
    }

    public static void logExceptionMessage(String key, String value, Exception exception) {
        Log.w(TAG, key + ": " + value, exception);
    }
}
