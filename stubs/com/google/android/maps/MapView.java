// Stand-in for the Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Map container. It draws no tiles; it keeps the camera set through its controller and the
 * overlays added to it.
 */
public class MapView extends FrameLayout {

    private final MapController controller = new MapController();

    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}
