/*
 * Draws one text string centred in the bordered box that its base class paints, at 15dp converted
 * to pixels.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;

public class AttributeTextView extends AttributeView {

    private final int mTextSize;
    private String mText;

    public AttributeTextView(Context context) {
        super(context);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    }

    /**
     * Only stores the text; it shows on the next draw. Text must be set before the first draw,
     * because onDraw reads its length.
     */
    public void setText(String text) {
        mText = text;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextSize(mTextSize);
        Rect bounds = new Rect();
        mPaint.getTextBounds(mText, 0, mText.length(), bounds);
        // The x position is the centre, because the base leaves the paint centre-aligned. Adding
        // half the text height to the middle baseline roughly centres the glyphs vertically.
        canvas.drawText(mText, (getWidth() / 2), getHeight() / 2 + bounds.height() / 2, mPaint);
    }
}
