package com.quanerex.components.widgets;

import android.view.ViewTreeObserver;

import com.jalvero.atableview.view.ATableView;

public class AttributeSelectionViewGlobalLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {

    private AttributeSelectionView mContainer;
    private ATableView mTableView;

    public AttributeSelectionViewGlobalLayoutListener(AttributeSelectionView container, ATableView aTableView) {
        mTableView = aTableView;
        mContainer = container;
    }

    @Override
    public void onGlobalLayout() {
        // Removed while the callback runs and re-added at the end while the container still has a
        // parent, so it keeps firing on later layout passes.
        mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (mContainer.getParent() == null) {
            return;
        }

        // the table fits on screen when its last row is visible and fully drawn
        int last = mTableView.getLastVisiblePosition();
        // A value of -1 means no rows are laid out yet, so the check waits for a later pass.
        if (last > -1) {
            mContainer.onAttributeViewAttached(last == mTableView.getCount() - 1 && mTableView.getChildAt(last) != null && mTableView.getChildAt(last).getBottom() <= mTableView.getHeight());
        }

        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
}
