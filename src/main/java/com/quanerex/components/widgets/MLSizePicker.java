package com.quanerex.components.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Draws its own box instead of the TextView background: a grey ring, a light fill and the size
 * label centred. When unavailable it adds a red dashed outer border and a white box with a red
 * cross in the lower-right quarter.
 */
public class MLSizePicker extends TextView{

	/**
	 * Converted from dp to whole pixels once, at construction; the setters below take plain
	 * pixels.
	 */
	private int borderOffset 	= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics());
	private int insideRectangleOffset= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics());
	private int textSize				= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getResources().getDisplayMetrics());
	private final Paint paint = new Paint();
	
	/**
	 * Dash pattern of 1dp on and 2dp off, each cut down to whole pixels.
	 */
	private final DashPathEffect effect = new DashPathEffect(new  float[]{(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,getResources().getDisplayMetrics()),
			(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics())}, 0);		

	private String   size = "";
	boolean isAvailable = true;
	boolean isFocused = false;
	boolean blockFocus = false;
	
	public MLSizePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MLSizePicker(Context context) {
		super(context);
		// Only this constructor sets clickable and focusable itself.
		super.setClickable(true);
		super.setFocusable(true);

	}	
	
	/**
	 * With blockFocus true, touches are ignored while the view is selected, so it cannot be
	 * deselected by touch.
	 */
	public MLSizePicker(Context context,boolean blockFocus) {
		super(context);
		this.blockFocus = blockFocus;
	}
	
	

	/**
	 * DrawAllocation is suppressed because a Rect is allocated on every draw.
	 */
	@SuppressLint("DrawAllocation") @Override
	public void onDraw(Canvas canvas) {
		/*/If the Widget has the focus we got an external border colored
		 * if is not the case and the widget is not available to be selected
		 * we got an external border dashed with a strikethrough 
		 * */

		if (isFocused() && isAvailable()) {
			//We set the paint as stroke style thicked
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(3);

			// The paint is in FILL style here, so the whole view is filled black. The inset
			// rectangles drawn later cover the middle and leave a black ring borderOffset wide.
			canvas.drawRect(0, 0, getWidth(), getHeight(),paint );
			//We reset the thickness to its default state.
			paint.setStrokeWidth(0);
		} else if(!isAvailable()) {
			// STROKE is needed for the dashes to show. Style and path effect are set back
			// afterwards so the fills below stay solid.
			paint.setStyle(Style.STROKE);
			paint.setPathEffect(effect);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(3);

			canvas.drawRect(0, 0, getWidth(), getHeight(),paint );
			//We reset the thickness to its default state.
			paint.setStrokeWidth(0);
			paint.setStyle(Style.FILL);
			paint.setPathEffect(null);
		}
		/*
		 * If not, the border is always going to be grey
		 */
		paint.setARGB(255, 154, 154, 154);
		// Grey at borderOffset and then light grey at insideRectangleOffset leave a grey ring of
		// their difference, e.g. 3dp - 2dp = 1dp.
		canvas.drawRect(borderOffset, 
				borderOffset, 
				getWidth() - borderOffset, 
				getHeight() - borderOffset, 
				paint);
		paint.setARGB(255, 238, 238, 238);
		canvas.drawRect(insideRectangleOffset, 
				insideRectangleOffset, 
				getWidth() - insideRectangleOffset, 
				getHeight() - insideRectangleOffset, 
				paint);


		// These settings stay on the shared Paint for later frames.
		paint.setAntiAlias(true); 
		paint.setARGB(255, 102, 102, 102);
		paint.setTextAlign(Paint.Align.CENTER); 
		paint.setTextSize(textSize);

		Rect bounds = new Rect();
		paint.getTextBounds(size, 0, size.length(), bounds);
		// The baseline is moved down by half the text height so the label sits about centred
		// vertically.
		canvas.drawText(this.size, getWidth()/2, (getHeight()/2)+(bounds.height()/2), paint);

		if(!isAvailable()){
			// For a 100px-wide view with offsets 3 and 2, finishX is 95 and initX is 47. The box
			// runs from the centre to near the bottom-right corner.
			int finishX = getWidth()- insideRectangleOffset- borderOffset;
			int initX = finishX/2;
			int finishY = getHeight()- insideRectangleOffset- borderOffset;
			int initY =finishY/2; 
			paint.setStrokeWidth(1);
			paint.setColor(Color.WHITE);
			canvas.drawRect(initX, 
					initY ,
					finishX ,
					finishY, 
					paint);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(3);
			// Both diagonals are inset by insideRectangleOffset from the white box.
			canvas.drawLine(initX+insideRectangleOffset, 
					initY+insideRectangleOffset, 
					finishX-insideRectangleOffset, 
					finishY-insideRectangleOffset,
					paint);
			canvas.drawLine(initX+insideRectangleOffset, 
					finishY-insideRectangleOffset, 
					finishX - insideRectangleOffset, 
					initY+insideRectangleOffset,
					paint);
		
		}
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event){

		// Returning false lets the event go on to the parent.
		if(!isEnabled() || (this.blockFocus && this.isFocused))
			return false;

		boolean result = true;

		// Selection toggles on ACTION_DOWN, not on release. Returning true keeps the rest of the
		// gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(isAvailable()){
				//Test if the view was focused or not so that we can set in the opposite state
				result = !isFocused();
				isFocused = result;
				invalidate();	
				this.performClick();
				
			}	
		}

		return true;
	}	
	
	public void simulateTouch() {
		// Action 0 is ACTION_DOWN at (0,0), so this toggles selection like a real tap.
		MotionEvent event = MotionEvent.obtain(1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1);
		boolean clickedByTouch = isEnabled() && !(this.blockFocus && this.isFocused) && isAvailable();
		onTouchEvent(event);
		event.recycle();
		if (!clickedByTouch)
			this.performClick();
		
	}

	/**
	 * @return the borderOffset
	 */
	public int getBorderOffset() {
		return borderOffset;
	}

	/**
	 * @param borderOffset the borderOffset to set
	 */
	public void setBorderOffset(int borderOffset) {
		// Takes effect on the next draw; no invalidate here.
		this.borderOffset = borderOffset;
	}

	/**
	 * @return the insideRectangleOffset
	 */
	public int getInternalRectOffset() {
		return insideRectangleOffset;
	}

	/**
	 * @param insideRectangleOffset the insideRectangleOffset to set
	 */
	public void setInternalRectOffset(int insideRectangleOffset) {
		this.insideRectangleOffset = insideRectangleOffset;
	}

	/**
	 * @return the textSize
	 */
	public int getSizeText() {
		return textSize;
	}

	/**
	 * @param textSize the textSize to set
	 */
	public void setSizeText(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * @return the isAvailable
	 */
	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * @param isAvailable the isAvailable to set
	 */
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
		invalidate();
	}

	@Override
	public boolean isFocused() {
		return isFocused;
	}

	/**
	 * Clears the selection without a click.
	 */
	public void releaseFocus(){
		this.isFocused = false;
		invalidate();
	}
	
	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		// Shown on the next redraw.
		this.size = size;
	}
	
	public String getSize(){
		return this.size;
	}
	
}
