// Stand-in for the Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

/**
 * Moves and zooms the MapView it belongs to.
 */
public class MapController {

    GeoPoint center;
    int zoom;

    MapController() {
    }

    public void setCenter(GeoPoint point) {
        center = point;
    }

    public void setZoom(int zoomLevel) {
        zoom = zoomLevel;
    }
}
