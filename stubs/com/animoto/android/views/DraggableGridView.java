// Stand-in for the DraggableGridView widget library (com.animoto.android.views), which no registry serves.
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Grid of child views. ViewGroup children fill square cells, as many columns as fit at least
 * 100dp each; any other child (such as a button) takes a whole row of its own. A tap on a cell goes to
 * the OnItemClickListener with the child index as position and id, and a null parent. A long press on an
 * enabled cell starts a drag; dropping it on the nearest enabled cell moves the child there and calls
 * the OnRearrangeListener with the old and new child indexes.
 */
public class DraggableGridView extends ViewGroup {
    private static final float MIN_CELL_DP = 100;
    private final GestureDetector mDetector;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnRearrangeListener mOnRearrangeListener;
    private View mDragged;
    private float mDownX, mDownY;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = cellAt(e.getX(), e.getY());
                if (index >= 0 && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, getChildAt(index), index, index);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = cellAt(e.getX(), e.getY());
                if (index < 0 || !getChildAt(index).isEnabled()) return;
                mDragged = getChildAt(index);
                mDownX = e.getX();
                mDownY = e.getY();
                mDragged.setAlpha(0.7f);
                getParent().requestDisallowInterceptTouchEvent(true);
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The children no longer get this gesture.
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                DraggableGridView.super.dispatchTouchEvent(cancel);
                cancel.recycle();
                invalidate();
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        mOnRearrangeListener = listener;
    }

    private static boolean isCell(View child) {
        return child instanceof ViewGroup;
    }

    /** Index of the cell child under the point, or -1. */
    private int cellAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isCell(child) && child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) return i;
        }
        return -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        if (mDragged == null) {
            super.dispatchTouchEvent(ev);
            // Kept true so that the long press of a gesture nobody else takes can still be seen.
            return true;
        }
        int action = ev.getActionMasked();
        mDragged.setTranslationX(ev.getX() - mDownX);
        mDragged.setTranslationY(ev.getY() - mDownY);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            drop(ev.getX(), ev.getY(), action == MotionEvent.ACTION_UP);
        }
        return true;
    }

    private void drop(float x, float y, boolean commit) {
        View dragged = mDragged;
        mDragged = null;
        dragged.setTranslationX(0);
        dragged.setTranslationY(0);
        dragged.setAlpha(1f);
        int from = indexOfChild(dragged), to = from;
        float best = Float.MAX_VALUE;
        for (int i = 0; commit && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isCell(child) || !child.isEnabled() || child.getVisibility() != VISIBLE) continue;
            float dx = (child.getLeft() + child.getRight()) / 2f - x, dy = (child.getTop() + child.getBottom()) / 2f - y;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                to = i;
            }
        }
        if (to == from) {
            invalidate();
            return;
        }
        removeViewAt(from);
        addView(dragged, to);
        if (mOnRearrangeListener != null) mOnRearrangeListener.onRearrange(from, to);
    }

    /** The dragged child is drawn last, above the others. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int dragged = mDragged == null ? -1 : indexOfChild(mDragged);
        if (dragged < 0) return i;
        return i == childCount - 1 ? dragged : i >= dragged ? i + 1 : i;
    }

    private int columns(int innerWidth) {
        return Math.max(1, (int) (innerWidth / (MIN_CELL_DP * getResources().getDisplayMetrics().density)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int columns = columns(inner), cellSize = inner / columns;
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom(), column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (isCell(child)) {
                child.measure(cellSpec, cellSpec);
                if (column == 0) height += cellSize;
                column = (column + 1) % columns;
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height += child.getMeasuredHeight();
                column = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int columns = columns(inner), cellSize = inner / columns;
        int y = getPaddingTop(), column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (isCell(child)) {
                int x = getPaddingLeft() + column * cellSize;
                child.layout(x, y, x + cellSize, y + cellSize);
                if (++column == columns) {
                    column = 0;
                    y += cellSize;
                }
            } else {
                if (column > 0) y += cellSize;
                column = 0;
                child.layout(getPaddingLeft(), y, getPaddingLeft() + inner, y + child.getMeasuredHeight());
                y += child.getMeasuredHeight();
            }
        }
    }
}
