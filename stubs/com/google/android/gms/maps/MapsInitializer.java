// Stand-in for play-services-maps 8.4.0 (com.google.android.gms.maps), not on the class path.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Prepares the maps library before factories such as CameraUpdateFactory are used; this stand-in
 * needs no preparation.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
