/*
 * Shows one line of text from the mllv_item_warning layout as a disabled list row. With TYPE 1,
 * the adapter sends it through the TYPE_ITEM case, which calls setLevel on it.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanerex.R;

public class MLWarningItem extends MLBaseItem {

	public static final int TYPE = 1;
	
	public MLWarningItem(Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		viewGroup = (FrameLayout) layoutInflater.inflate(R.layout.mllv_item_warning, null);
		viewGroup.setEnabled(false);
	}
	
	public MLWarningItem(Context context, String title){
		this(context);
		setTitle(title);
	}

	public void setTitle(String title){
		((TextView) viewGroup.findViewById(R.id.item_text)).setText(title);
	}

	@Override
	public int getType() {
		return TYPE;
	}	

}
