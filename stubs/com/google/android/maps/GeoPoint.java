// Stand-in for the Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

/**
 * A point on the map in microdegrees.
 */
public class GeoPoint {

    final int latitudeE6;
    final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }
}
