/*
 * A row from mllv_item_no_connection with a title and an optional click listener. Every
 * constructor ends up in the context-only one, which inflates the layout before the listener or
 * title is applied.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanerex.R;

/**
 * It only has text in it.
 *
 */
public class MLNoConnectionItem extends MLBaseItem {

	
	
	public static final int TYPE = 1;

	public MLNoConnectionItem(Context context) {
		viewGroup = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mllv_item_no_connection, null);
	}

	/**
	 * Assigning a listener also marks the root clickable, so the whole row takes the press.
	 */
	public MLNoConnectionItem(Context context, View.OnClickListener click) {
		this(context);
		setOnClickListener(click);
	}

	public MLNoConnectionItem(Context context, String title) {
		this(context);
		setTitle(title);
	}

	/**
	 * The listener is attached first, through the click constructor, and the title is set
	 * afterwards.
	 */
	public MLNoConnectionItem(Context context , String title, View.OnClickListener click) {
		this(context, click);
		setTitle(title);
	}

	/**
	 * Clears the root's padding on all four sides.
	 */
	public void removePaddings() {
		viewGroup.setPadding(0,0,0,0);
	}
	public void setOnClickListener(View.OnClickListener click) {
		viewGroup.setOnClickListener(click);
		viewGroup.setClickable(true);
	}
	public void setTitle(String string) {
		((TextView)viewGroup.findViewById(R.id.item_title)).setText(string);
	}
	
	@Override
	public int getType() {
		return TYPE;
	}
}
