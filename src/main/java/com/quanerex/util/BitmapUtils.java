package com.quanerex.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Helpers to size images.
 */
public class BitmapUtils {

    /**
     * Returns the width and height of the default display, in pixels.
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}
