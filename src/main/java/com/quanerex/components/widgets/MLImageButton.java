/*
 * Builds a horizontal, centered button from styled attributes: an optional icon followed by a text
 * label. The icon is added only when a drawable resource is given, and only then does the label
 * get a 20px left margin.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;

public class MLImageButton extends LinearLayout {
	private TextView buttonTextView;
	private ImageView buttonImage;

	public MLImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);		
	}

	
	private void init(AttributeSet attrs) {
		TypedArray customAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.MLImageButton);
		int buttonImageDrawableResId = customAttributes.getResourceId(1, 0);
		String buttonText = customAttributes.getString(0);
		// getDimension returns pixels, with 16 as the default, so the text size is also applied in
		// pixels.
		float textSize = customAttributes.getDimension(3, 16);
		int textColor = customAttributes.getColor(2, getResources().getColor(R.color.black));

		customAttributes.recycle();

		buttonTextView = new TextView(getContext());
		buttonTextView.setText(buttonText);
		buttonTextView.setTextColor(textColor);
		buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		if (buttonImageDrawableResId != 0) {
			buttonImage = new ImageView(getContext());
			buttonImage.setImageResource(buttonImageDrawableResId);			
		}
		
		if (buttonImageDrawableResId != 0) {
			addView(buttonImage);	
		}
		
		addView(buttonTextView);
		
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		if (buttonImageDrawableResId != 0) {
			// The cast works because addView has already given the label default LinearLayout
			// params. Moving this step above addView would leave the params null.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonTextView.getLayoutParams();
			int addMargin = 20;
			layoutParams.setMargins(addMargin, 0, 0, 0);
		}
	}
}
