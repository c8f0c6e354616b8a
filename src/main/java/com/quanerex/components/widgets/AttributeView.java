/*
 * Base for boxed attribute views. It draws an optional black focus frame, then a grey border and a
 * light fill inset inside it. It leaves the paint set up, anti-aliased, dark grey and
 * centre-aligned, for subclasses that draw after calling super.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.FrameLayout;

public abstract class AttributeView extends FrameLayout {

    private final int mBorderOffset;
    private final int mInnerOffset;

    protected final Paint mPaint = new Paint();

    public AttributeView(Context context) {
        super(context);
        // A FrameLayout skips onDraw unless this is turned off.
        setWillNotDraw(false);
        // The offsets are 2dp and 3dp in pixels, for example 4 px and 6 px at density 2.0, which
        // leaves a 1dp grey ring around the fill.
        mBorderOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mInnerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isFocused()) {
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(3);
            // The rectangle is filled and then mostly covered by the grey one inset by
            // mBorderOffset, so only a 2dp black frame stays visible.
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            mPaint.setStrokeWidth(0);
        }

        mPaint.setARGB(255, 154, 154, 154);
        canvas.drawRect(mBorderOffset, mBorderOffset, getWidth() - mBorderOffset, getHeight() - mBorderOffset, mPaint);
        mPaint.setARGB(255, 238, 238, 238);
        canvas.drawRect(mInnerOffset, mInnerOffset, getWidth() - mInnerOffset, getHeight() - mInnerOffset, mPaint);
        // This paint state is left for subclasses, so the border colours must be drawn before it
        // is set.
        mPaint.setAntiAlias(true);
        mPaint.setARGB(255, 102, 102, 102);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected int getBorderOffset() {
        return mBorderOffset;
    }

    protected int getInnerOffset() {
        return mInnerOffset;
    }
}
