package com.quanerex.activities.syi;

import android.view.ViewTreeObserver;

import com.animoto.android.views.DraggableGridView;

/**
 * Re-requests the grid's layout before its first draw, once: asking on every draw would lay the
 * grid out again on every frame. Returning true lets that draw go ahead.
 */
public class DraggableGridViewOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    DraggableGridView mGridView;

    public DraggableGridViewOnPreDrawListener(DraggableGridView gridView) {
        this.mGridView = gridView;
    }

    @Override
    public boolean onPreDraw() {
        mGridView.getViewTreeObserver().removeOnPreDrawListener(this);
        mGridView.requestLayout();
        return true;
    }
}
