/*
 * Builds a list row from the mllv_item_titled layout with an icon, a title and a subtitle. The row
 * starts disabled, unclickable and unfocusable, so it acts as a heading rather than a tappable
 * row. Its TYPE of 1 puts it in the adapter's TYPE_ITEM case, where setLevel is called with a
 * value from 0 to 3.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;

public class MLTitledItem extends MLBaseItem {

	public static final int TYPE = 1;
	
	public MLTitledItem(Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		viewGroup = (LinearLayout) layoutInflater.inflate(R.layout.mllv_item_titled, null);
		viewGroup.setEnabled(false);
		viewGroup.setClickable(false);
		viewGroup.setFocusable(false);
	}
	
	public MLTitledItem(Context context, View.OnClickListener listener){
		this(context);
		setOnClickListener(listener);
	}
	
	public MLTitledItem(Context context, int icon, String title, String subtitle){
		this(context);
		setIcon(icon);
		setTitle(title);
		setSubtitle(subtitle);
	}
	
	public MLTitledItem(Context context, int icon, String title, String subtitle, View.OnClickListener listener){
		this(context, listener);
		setIcon(icon);
		setTitle(title);
		setSubtitle(subtitle);
	}
	
	/**
	 * Clickable is turned off after View.setOnClickListener turns it on, so the row does not
	 * consume touches itself.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		viewGroup.setOnClickListener(listener);
		viewGroup.setClickable(false);
	}
	
	@Override
	public void setLevel(int level){
		// Requires the root layout to have a background. The level passed to the drawable is 0
		// when the item is alone, 1 when first, 2 when in the middle and 3 when last in a run of
		// items.
		viewGroup.getBackground().setLevel(level);
	}
	
	public void setIcon(int icon){
		((ImageView) viewGroup.findViewById(R.id.item_icon)).setImageResource(icon);
		((ImageView) viewGroup.findViewById(R.id.item_icon)).setVisibility(View.VISIBLE);
	}
	
	public void setTitle(String title){
		((TextView) viewGroup.findViewById(R.id.item_title)).setText(title);
	}
	
	public void setSubtitle(String subtitle){
		((TextView) viewGroup.findViewById(R.id.item_subtitle)).setText(subtitle);
	}
	
	/**
	 * After construction, this is the only way to make the row clickable again; setOnClickListener
	 * clears it.
	 */
	public void setClickeable(boolean clickeable){
		viewGroup.setClickable(clickeable);
	}
	
	public void setFocusable(boolean focusable){
		viewGroup.setFocusable(focusable);
	}

	@Override
	public int getType() {
		return TYPE;
	}

}
