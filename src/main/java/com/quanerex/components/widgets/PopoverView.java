package com.quanerex.components.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanerex.R;

/**
 * Full-screen overlay with a fading text bubble, placed by setting this view's padding.
 */
public class PopoverView extends FrameLayout {

	/**
	 * Both values are in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 500;
	private static final int ANIMATION_TIMEOUT = 5000;

	public interface PopoverViewClickListener {
		public void onPopoverViewDismissed(boolean touch);
	}

	private PopoverViewClickListener mClickListener;
	private TextView mTextView;

	private class FadeOutAnimationListener implements AnimationListener {

		private final boolean mTouch;

		FadeOutAnimationListener(final boolean touch) {
			mTouch = touch;
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			// Reports true only for a fade-out started by a tap. A listener must be
			// set before a hide finishes.
			mClickListener.onPopoverViewDismissed(mTouch);
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {

		}

		@Override
		public void onAnimationStart(final Animation animation) {

		}

	}

	public PopoverView(final Context context) {
		super(context);

		// layout is always fullscreen
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// visible area must only match the contents. the padding defines where the visible area starts at, and we get that from a dpToPixel formula
		final int leftPadding = (int) (10 * getResources().getDisplayMetrics().density);
		// 10dp in pixels, e.g. 20px at density 2.
		setPadding(leftPadding, leftPadding, leftPadding, leftPadding);


		// inflate the layout and initialize the text view
		LayoutInflater.from(context).inflate(R.layout.popover, this, true);

		mTextView = (TextView) findViewById(R.id.popover_text);
		mTextView.setClickable(true);
		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text fades the popover out.
				hide(true);
			}
		});
	}


	public void setText(final CharSequence text) {
		mTextView.setText(text);
	}

	
	/**
	 * Sets the currently displayed drawable within this view.
	 * @param image the drawable displayed.
	 */ 
	public void setDrawable(final Drawable image) {
		mTextView.setBackgroundDrawable(image);
	}

	public void setPopoverClickListener(final PopoverViewClickListener listener) {
		mClickListener = listener;
	}

	public void show() {
		show(true);
	}

	public void show(boolean autoHide) {
		mTextView.setVisibility(VISIBLE);
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(ANIMATION_DURATION);
		startAnimation(anim);

		if (autoHide) {
			// Runs on the calling thread's Looper, so show must be called from a Looper thread.
			// The hide starts 5500 ms after show: 500 ms of fade-in plus 5000 ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					hide();
				}
			}, (ANIMATION_DURATION + ANIMATION_TIMEOUT));
		}
	}

	public void hide() {
		hide(false);
	}

	private void hide(final boolean touch) {
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setAnimationListener(new FadeOutAnimationListener(touch));
		startAnimation(anim);
	}

	public void setPosition(final int xDps, final int yDps) {
	    setPosition(xDps, yDps, true);	
	}

	/**
	 * With isDPS, at density 2 and base 20px, x = 100 gives a left padding of 200 + 10 = 210. y =
	 * 100 gives a top padding of 200 + 20 = 220, with right 10 and bottom 20.
	 */
	public void setPosition(final int xDps, final int yDps, boolean isDPS) {

		final int leftPadding = (int) (10 * getResources().getDisplayMetrics().density);

		if (isDPS) {
			final float density = getResources().getDisplayMetrics().density;
			int finalX = (int) (xDps * density) + (leftPadding / 2);
			int finalY = (int) (yDps * density) + leftPadding;
			int finalRightPadding = leftPadding / 2;
			int finalBottomPadding = leftPadding;
			setPadding(finalX, finalY, finalRightPadding, finalBottomPadding);
		} else {
			// Otherwise x and y are used directly as padding, with a right padding of a quarter of
			// 10dp, e.g. 5px at density 2.
			setPadding(xDps, yDps, leftPadding / 4, leftPadding);
		}
	}
}
