/*
 * A text-only row inflated from mllv_item_information and disabled at construction, so it does not
 * respond to presses.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;

/**
 * It only has text in it.
 *
 */
public class MLInformationItem extends MLBaseItem {

	
	
	public static final int TYPE = 1;

	public MLInformationItem(Context context) {
		viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mllv_item_information, null);
		viewGroup.setEnabled(false);
	}
	
	public MLInformationItem(Context context, String title) {
		this(context);
		setTitle(title);
	}

	/**
	 * Overrides the base lookup and puts the level on the root LinearLayout's own background,
	 * which must exist because there is no null check.
	 */
	@Override
	public void setLevel(int level) {
		((LinearLayout)viewGroup).getBackground().setLevel(level);
	}
	
	public void setTitle(String string) {
		((TextView)viewGroup.findViewById(R.id.item_text)).setText(string);
	}
	
	@Override
	public int getType() {
		return TYPE;
	}
}
