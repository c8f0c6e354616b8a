// Stand-in for the Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

/**
 * Something drawn over a MapView.
 */
public abstract class Overlay {
}
