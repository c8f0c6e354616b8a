/*
 * Draws a dashed progress bar as a row or column of equal dashes, part green and the rest gray.
 * Dash width, gap, stroke, green share, dash count and orientation come from styled attributes. A
 * stroke or count of zero is derived from the view size in onSizeChanged. onMeasure requests room
 * for the current dash count, and onDraw splits the dashes by the green share.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quanerex.R;

public class ListingTypeBar extends View {
    public final static int HORIZONTAL  = 0;
    public final static int VERTICAL  = 1;

    /**
     * Fraction of the dashes painted green; it is multiplied by the dash count and truncated.
     */
    private float mGreenPercentage;
    private int mDashWidth;
    private int mGapWidth;
    private int mDashQuantity;
    private int mStrokeWidth;
    private int mOrientation;

    private Paint mGrayPaint;
    private Paint mGreenPaint;


    public ListingTypeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ListingTypeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Attributes are read by their index in the styleable array. Dash width defaults to 10dp and
     * the gap to 1dp.
     */
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.ListingTypeBar);


        float density = getResources().getDisplayMetrics().density;
        mDashWidth = (int) a.getDimension(1, 10*density);
        mGapWidth = (int) a.getDimension(2, 1*density);
        mStrokeWidth = (int) a.getDimension(3, 0);
        mGreenPercentage = a.getFloat(4, 0f);
        mDashQuantity = a.getInteger(5, 0);
        mOrientation = a.getInt(0, 0);

        a.recycle();

        mGrayPaint = new Paint();
        mGrayPaint.setColor(Color.parseColor("#EEEEEE"));

        mGreenPaint = new Paint();
        mGreenPaint.setColor(Color.parseColor("#008C23"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stroke runs across the bar and the dash count along it; a vertical bar swaps which
        // dimension feeds each.
        int strokeControler = h;
        int dashQuantityControler = w;
        if (mOrientation == VERTICAL){
            strokeControler = w;
            dashQuantityControler = h;
        }

        if (mStrokeWidth == 0) {
            mStrokeWidth = strokeControler - getPaddingTop() - getPaddingBottom();
        }

        if (mDashQuantity == 0 ) {
            // The count is the padded length divided by one dash plus one gap, then forced even.
            // At 10+1px, 200px gives 18, while 210px gives 19 and drops to 18. It is computed only
            // while it is still zero.
            mDashQuantity = (dashQuantityControler - getPaddingLeft() - getPaddingRight()) / (mDashWidth + mGapWidth);
            if (mDashQuantity %2 != 0) mDashQuantity--;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getPaddingLeft() + getPaddingRight();
        int desiredHeight = getPaddingTop() + getPaddingBottom();

        // This is the length along the bar. While the count is still zero, the desired length is
        // only the padding, so the layout spec decides the size.
        int dashWidth = mDashQuantity == 0 ? 0 : mDashQuantity*(mDashWidth + mGapWidth);

        if (mOrientation == VERTICAL){
            desiredHeight += dashWidth;
            desiredWidth += mStrokeWidth;
        }else{
            desiredWidth += dashWidth;
            desiredHeight += mStrokeWidth;
        }

        int width = View.resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        int height = View.resolveSizeAndState(desiredHeight, heightMeasureSpec, 1);

        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The product is truncated: 18 dashes at 0.5 give 9 green, and 0.55 also gives 9.
        int greenRectsQuantity = (int) (mDashQuantity * mGreenPercentage);
        int greenFrom = 0;
        int greenTo = greenRectsQuantity;
        int grayFrom = greenRectsQuantity;
        int grayTo = mDashQuantity;

        // A vertical bar fills from the bottom, so green takes the last indices (9 to 17 of 18)
        // and gray the first ones.
        if (mOrientation == VERTICAL) {
            greenFrom = mDashQuantity - greenRectsQuantity;
            greenTo = mDashQuantity;
            grayFrom = 0;
            grayTo = greenFrom;
        }

        for (int i = greenFrom; i < greenTo; i++) {
            int dashPosition = i*(mGapWidth + mDashWidth);
            drawRect(canvas,dashPosition, mGreenPaint);
        }

        for (int j = grayFrom; j < grayTo; j++) {
            int curDash = j*(mGapWidth + mDashWidth);
            drawRect(canvas, curDash, mGrayPaint);
        }
    }

    /**
     * dashPosition is the offset along the bar. Each rectangle spans mDashWidth along the bar and
     * the stroke across it, shifted by the padding.
     */
    private void drawRect(Canvas canvas, int dashPosition, Paint paint) {
        if (mOrientation == VERTICAL) {
            canvas.drawRect(
                    getPaddingLeft(),
                    getPaddingTop() + dashPosition,
                    mStrokeWidth +  getPaddingRight(),
                    mDashWidth + dashPosition + getPaddingBottom(),
                    paint);
        }else{
            canvas.drawRect(
                    getPaddingLeft() + dashPosition,
                    getPaddingTop(),
                    getPaddingLeft() + mDashWidth + dashPosition,
                    mStrokeWidth + getPaddingBottom(),
                    paint);
        }
    }

    public float getGreenPercentage() {
        return mGreenPercentage;
    }

    /**
     * Stores the share only; the bar shows it at its next draw.
     */
    public void setGreenPercentage(float greenPercentage) {
        this.mGreenPercentage = greenPercentage;
    }

    public int getDashWidth() {
        return mDashWidth;
    }

    public void setDashWidth(int dashWidth) {
        this.mDashWidth = dashWidth;
    }

    public int getGapWidth() {
        return mGapWidth;
    }

    public void setGapWidth(int gapWidth) {
        this.mGapWidth = gapWidth;
    }
}
