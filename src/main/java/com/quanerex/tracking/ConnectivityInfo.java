package com.quanerex.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the device's current connection for tracking.
 */
public class ConnectivityInfo {

    private static final String NO_CONNECTION = "NONE";

    /**
     * Returns the type name of the active network, such as "WIFI" or "MOBILE", or "NONE" when
     * there is no connection.
     */
    public static String getConnectivityTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.getTypeName() : NO_CONNECTION;
    }
}
