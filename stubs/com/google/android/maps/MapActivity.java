// Stand-in for the Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for screens that hold a MapView.
 */
public abstract class MapActivity extends Activity {

    /**
     * Whether the map currently shows route information.
     */
    protected abstract boolean isRouteDisplayed();
}
