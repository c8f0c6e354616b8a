/*
 * A separator row from mllv_item_separator. Without a title it shows the layout as inflated;
 * setTitle turns it into a padded section header. The context is kept so that setTitle can convert
 * its padding from dp to pixels.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;

/**
 * It only has text in it.
 *
 */
public class MLSeparatorItem extends MLBaseItem {

	
	
	public static final int TYPE = 3;
	private Context mContext;

	public MLSeparatorItem(Context context) {
		mContext = context;
		viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mllv_item_separator, null);
	}

	public MLSeparatorItem(Context context, String string) {
		this(context);
		setTitle(string);
	}
	
	/**
	 * Shows the title, gives it the same padding on all four sides and hides the item_separator
	 * view, so a titled separator shows text in its place.
	 */
	public void setTitle(String string) {
		
		TextView tv = ((TextView)viewGroup.findViewById(R.id.item_title));
		
		tv.setText(string);
		tv.setVisibility(View.VISIBLE);
		
		// applyDimension converts 10dp to pixels by screen density, and the cast truncates
		// fractions. For example, 10dp at density 2.0 gives 20 pixels and at 1.5 gives 15.
		int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
		int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
		int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
		int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
		
		tv.setPadding(leftPadding,topPadding,rightPadding,bottomPadding);
		
		((LinearLayout)viewGroup.findViewById(R.id.item_separator)).setVisibility(View.GONE);
		
	}
	
	@Override
	public int getType() {
		return TYPE;
	}
}
