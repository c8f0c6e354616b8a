/*
 * Paints a dashed line along the top edge of the view, with 6px dashes, 3px gaps and a 2px
 * light-gray stroke.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MLDottedSeparator extends ImageView {
	
    private final DashPathEffect effect = new DashPathEffect(new float[] { 6, 3 }, 0);
    private final Paint paint = new Paint();
    
    public MLDottedSeparator(Context context) {
        super(context);
    }

    public MLDottedSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLDottedSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
    	
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(effect);
        paint.setColor(0xFFD1CDC4);
        paint.setStrokeWidth(2.0f);
        
        // The rectangle lies just above the view. Its 2px stroke is centered on the edges, so only
        // the part reaching from y 0 to 1 shows, forming the dashed line.
        canvas.drawRect(0, -1, getWidth(), 0, paint);
        
    }
}
