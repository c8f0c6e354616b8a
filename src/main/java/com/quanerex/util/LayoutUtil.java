package com.quanerex.util;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

/**
 * Helpers for layouts shown behind a progress indicator.
 */
public class LayoutUtil {

    /**
     * Opacity of a faded layout, the same the login panel dims to.
     */
    private static final float LOW_ALPHA = 0.3f;

    private static final long FADE_DURATION = 500;

    /**
     * Dims the layout; it stays dimmed until {@link #fadeLayoutToFullAlpha(ViewGroup)}.
     */
    public static void fadeLayoutToLowAlpha(ViewGroup layout) {
        fade(layout, 1f, LOW_ALPHA);
    }

    public static void fadeLayoutToFullAlpha(ViewGroup layout) {
        fade(layout, LOW_ALPHA, 1f);
    }

    private static void fade(View view, float fromAlpha, float toAlpha) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(FADE_DURATION);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Returns the platform menu item the drawer toggle handles; the app's items already are.
     */
    public static MenuItem getMenuItem(MenuItem item) {
        return item;
    }

    /**
     * Enables or disables the layout and every view inside it, at any depth.
     */
    public static void setStateToAllControlsRecursive(ViewGroup layout, boolean enabled) {
        layout.setEnabled(enabled);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                setStateToAllControlsRecursive((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }
}
