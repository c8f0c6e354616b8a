/*
 * Inflates the warning layout into this LinearLayout and fills its title and subtitle text views
 * from the MLWarningNotificationView styleable attributes.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;

public class MLWarningNotificationView extends LinearLayout {

	public MLWarningNotificationView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.warning_notif, this, true);
		// With no attribute set, both strings read as null and the two text views end up empty.
		init(null);
	}
	
	public MLWarningNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.warning_notif, this, true);
		init(attrs);
	}
	
	public MLWarningNotificationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.warning_notif, this, true);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		// Must run after inflation, because the text views are looked up among the inflated
		// children; index 1 of the styleable feeds the title and index 0 the subtitle.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MLWarningNotificationView);
		String title = a.getString(1);
		String subtitle = a.getString(0);
		a.recycle();
		
		TextView tvTitle = (TextView) findViewById(R.id.warningTitle);
		TextView tvSubtitle = (TextView) findViewById(R.id.warningSubtitle);
		
		tvTitle.setText(title);
		tvSubtitle.setText(subtitle);

	}

}
