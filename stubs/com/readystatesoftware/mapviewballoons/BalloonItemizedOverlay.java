// Stand-in for the map-view balloons library (com.readystatesoftware.mapviewballoons), which no registry serves.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of marked items that shows a balloon with the tapped item's title and snippet, centring
 * the map on it. Subclasses supply the items through size() and createItem(int), and call
 * populate() after each change.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final MapView mapView;

    private final List<Item> items = new ArrayList<Item>();

    private TextView balloon;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Sets the marker's bounds so that its centre sits on the item's point.
     */
    protected static Drawable boundCenter(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads the items again from size() and createItem(int).
     */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    /**
     * Centres the map on the item at the given index and shows its balloon.
     */
    protected final boolean onTap(int index) {
        Item item = items.get(index);
        mapView.getController().setCenter(item.getPoint());
        if (balloon == null) {
            balloon = new TextView(mapView.getContext());
            mapView.addView(balloon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        balloon.setText(item.getTitle() + "\n" + item.getSnippet());
        return true;
    }
}
