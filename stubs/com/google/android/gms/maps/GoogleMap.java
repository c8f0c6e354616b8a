// Stand-in for play-services-maps 8.4.0 (com.google.android.gms.maps), not on the class path.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map's state: its markers, the last camera move and the UI settings. Nothing is drawn.
 */
public final class GoogleMap {

    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    CameraUpdate camera;

    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
