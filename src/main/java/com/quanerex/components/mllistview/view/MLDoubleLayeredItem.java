/*
 * Wraps mllv_item_double_layered as a row with a title line, a subtitle line and a chevron. Every
 * constructor ends up in the context-only one, which inflates the layout and sets the chevron
 * level, then adds the click listener and texts it was given. setBackground is overridden to style
 * only the root, whereas the base version styles the spinner and item_row views.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanerex.R;

public class MLDoubleLayeredItem extends MLBaseItem {
	
	
	public static final int TYPE = 1;

	/**
	 * Drawable level given to the chevron at construction.
	 */
	private static final int CHEVERON_LEVEL_DEFAULT = 0;
	
	public MLDoubleLayeredItem(Context context) {
		viewGroup = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mllv_item_double_layered, null);
		ImageView cheveron =
				((ImageView)viewGroup.findViewById(R.id.item_chevron));
				// The layout must contain item_chevron with a drawable, because its level is set
				// without a null check.
				cheveron.getDrawable().setLevel(CHEVERON_LEVEL_DEFAULT);
	}

	public MLDoubleLayeredItem(Context context, View.OnClickListener click) {
		this(context);
		setOnClickListener(click);
	}

	public MLDoubleLayeredItem(Context context, String title) {
		this(context);
		setFirstLayer(title);
	}

	public MLDoubleLayeredItem(Context context , String title, String subTitle) {
		this(context);
		setFirstLayer(title);
		setSecondLayer(subTitle);
	}

	public MLDoubleLayeredItem(Context context , String title, View.OnClickListener click) {
		this(context, click);
		setFirstLayer(title);
	}

	public MLDoubleLayeredItem(Context context , String title, String subTitle, View.OnClickListener click) {
		// Chains through the click constructor, so the listener is attached before the texts are
		// set.
		this(context, click);
		setFirstLayer(title);
		setSecondLayer(subTitle);
	}
	
	public void removePaddings() {
		viewGroup.setPadding(0,0,0,0);
	}
	
	/**
	 * Also marks the root clickable, so the whole row takes the press.
	 */
	public void setOnClickListener(View.OnClickListener click) {
		viewGroup.setOnClickListener(click);
		viewGroup.setClickable(true);
	}
	public void setFirstLayer(String title) {
		((TextView)viewGroup.findViewById(R.id.first_layer)).setText(title);
	}

	public void setSecondLayer(String text) {
		((TextView)viewGroup.findViewById(R.id.second_layer)).setText(text);
	}

	@Override
	public int getType() {
		return TYPE;
	}
	
	/**
	 * Styles the root only, whereas the base version needs spinner and item_row views.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void setBackground(Drawable background) {
		viewGroup.setBackgroundDrawable(background);
	}
}
