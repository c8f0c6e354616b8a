package com.quanerex.components.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * MLImageView with scale types that ImageView lacks. They are applied through an image matrix
 * that is recomputed whenever the size or the drawable changes.
 */
public class CustomScaleImageView extends MLImageView {

    public enum CustomScaleType {
        /**
         * Scales the image to the view height, keeping the aspect ratio, and centers it
         * horizontally, so a wider image is cropped at both sides.
         */
        FIT_HEIGHT_CROP_WIDTH
    }

    private CustomScaleType mCustomScaleType;

    public CustomScaleImageView(Context context) {
        super(context);
    }

    public CustomScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCustomScaleType(CustomScaleType customScaleType) {
        mCustomScaleType = customScaleType;
        setScaleType(ScaleType.MATRIX);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Nothing to do until there is a custom type, a sized drawable and a laid out view.
        if (mCustomScaleType == null || drawable == null || drawable.getIntrinsicHeight() <= 0
                || viewHeight <= 0) {
            return;
        }
        float scale = (float) viewHeight / drawable.getIntrinsicHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
