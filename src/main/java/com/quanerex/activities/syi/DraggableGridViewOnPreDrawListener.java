package com.quanerex.activities.syi;

import android.view.ViewTreeObserver;

import com.animoto.android.views.DraggableGridView;

/**
 * Re-requests the grid's layout before every draw. Returning true lets that draw go ahead.
 */
public class DraggableGridViewOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    DraggableGridView mGridView;

    public DraggableGridViewOnPreDrawListener(DraggableGridView gridView) {
        this.mGridView = gridView;
    }

    @Override
    public boolean onPreDraw() {
        mGridView.requestLayout();
        return true;
    }
}
