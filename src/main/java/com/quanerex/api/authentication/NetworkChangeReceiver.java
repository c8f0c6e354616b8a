/*
 * Broadcast receiver that, on each broadcast, looks for a connected network judged fast enough. If
 * it finds one, it either retries access-token migration or, once migration is done, disables its
 * own component so it stops receiving. The fast test accepts Wi-Fi, rejects every other non-mobile
 * type and, for mobile, accepts only the subtypes whose switch case returns true. Each broadcast
 * builds a fresh AccessTokenMigrator, but the migrator's in-progress flag is static, so
 * overlapping broadcasts still run one migration at a time.
 */
package com.quanerex.api.authentication;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quanerex.android.authentication.core.AuthenticationManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Slow or absent connectivity does nothing and leaves the receiver enabled for the next
        // change.
        if(hasFastConnectivity(context)) {
            AccessTokenMigrator accessTokenMigrator = new AccessTokenMigrator(context, AuthenticationManager.getInstance());
            // Once migrated, the receiver disables itself, so later network changes no longer
            // reach it; only another PackageManager call can enable it again.
            if (accessTokenMigrator.isMigrated())
                removeBroadcast(context);
            else
                accessTokenMigrator.start();

        }
    }

    private Boolean hasFastConnectivity(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as no connectivity.
        if (network != null && network.isConnected())
        {
            return isConnectionFast(network);
        } else{
            return false;
        }
    }

    private boolean isConnectionFast(NetworkInfo info) {
        // Starts true, so Wi-Fi skips the switch and returns fast.
        boolean result = true;
        Integer type = info.getType();
        Integer subType = info.getSubtype();
        if(type != ConnectivityManager.TYPE_WIFI){
            if(type == ConnectivityManager.TYPE_MOBILE){
                // Example: mobile with subtype LTE gives true, while EDGE or GPRS gives false, as
                // do unknown and any subtype not listed.
                switch(subType){
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        result = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        result = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        result = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        result = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        result = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        result = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        result = true;
                        break;
                // Unknown
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        result= false;
                        break;
                }
            }else{
                // Any type that is neither Wi-Fi nor mobile, such as Ethernet or Bluetooth, is
                // treated as slow.
                result= false;
            }
        }
        return result;
    }
    /**
     * DONT_KILL_APP keeps the running process alive while the component is disabled, and the
     * disabled state persists across restarts.
     */
    private void removeBroadcast(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName compName =
                new ComponentName(context, getClass());
        pm.setComponentEnabledSetting(
                compName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
