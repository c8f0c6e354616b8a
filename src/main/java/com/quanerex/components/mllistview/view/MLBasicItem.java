/*
 * Builds a non-interactive row from mllv_item_basic and stacks text, key/value and contact rows,
 * in call order, inside item_text_container. Every builder method returns this, so calls chain,
 * e.g. new MLBasicItem(ctx).addAttrRow("Size", "M").setValueText("x"). The context is kept because
 * each added row is inflated when it is added. addRow disables each added row. The icon and the
 * value text are made visible by their own setters.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;

/**
 * A basic headerless item. might contain big text, a text, and/or an icon.
 */
public class MLBasicItem extends MLBaseItem {


	public static final int TYPE = 1;
	private Context mContext;
	/**
	 * The item_row container; it is disabled at construction so the row does not react to presses.
	 */
	private LinearLayout viewContainer;
	/**
	 * Receives each added row in call order.
	 */
	private LinearLayout textContainer;

	public MLBasicItem(Context context) {
		mContext = context;
		// Inflated without a parent, so the root's layout params apply only once the caller adds
		// the view somewhere.
		viewGroup = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.mllv_item_basic,null);
		viewContainer = (LinearLayout)viewGroup.findViewById(R.id.item_row);
		textContainer = (LinearLayout)viewGroup.findViewById(R.id.item_text_container);
		viewContainer.setEnabled(false);
		textContainer.setEnabled(false);
	}
	
	public MLBasicItem(Context context, String string) {
		this(context); 
		this.addBigTextRow(string);
	}
	
	public MLBasicItem(Context context, int icon, String string) {
		this(context);
		this.setIcon(icon);
		this.addBigTextRow(string);
	}

	/**
	 * Sets and shows the single item_value_text; repeated calls replace the text rather than add
	 * rows.
	 */
	public MLBasicItem setValueText(String string) {
				
		TextView tv =
			(TextView) viewGroup.findViewById(R.id.item_value_text);

		tv.setText(string);
		tv.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public MLBasicItem addBigTextRow(String string) {
		
		TextView tv =
				(TextView) LayoutInflater.from(mContext).inflate(R.layout.mllv_basic_large_textview, null);
			
		tv.setText(string);
		addTextRow(tv);
		
		return this;
	}

	/**
	 * The listener may be null, in which case the row gets no click handler.
	 */
	public MLBasicItem addTextRow(String string, View.OnClickListener listener) {
		
		TextView tv =
				(TextView) LayoutInflater.from(mContext).inflate(R.layout.mllv_basic_textview, null);
		
		if (listener != null)
			tv.setOnClickListener(listener);
			
		tv.setText(string);
		addTextRow(tv);
		
		return this;
	}
	
	public MLBasicItem addTextRow(TextView textView) {
		addRow(textView);
		return this;
	}
	
	/**
	 * Both texts go into one inflated attribute row, appended below the existing rows.
	 */
	public MLBasicItem addAttrRow(String key, String value) {

		LinearLayout ly =
				(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.mllv_attr_row, null);
		
		TextView keyTextView =
				(TextView) ly.findViewById(R.id.mllv_attr_key);
		
		TextView valueTextView =
				(TextView) ly.findViewById(R.id.mllv_attr_value);
		
		keyTextView.setText(key);
		
		valueTextView.setText(value);
		
		addRow(ly);
		
		return this;
	}

	/**
	 * Hides the layout's own value view and appends the given TextView after it, so the caller
	 * controls how the value looks. That view must not already have a parent.
	 */
	public MLBasicItem addAttrRow(String key, TextView value) {

		LinearLayout ly =
				(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.mllv_attr_row, null);
		
		TextView keyTextView =
				(TextView) ly.findViewById(R.id.mllv_attr_key);
		
		View valueView = ly.findViewById(R.id.mllv_attr_value);
		
		valueView.setVisibility(View.GONE);
		
		keyTextView.setText(key);
		
		ly.addView(value);
		
		addRow(ly);
		
		return this;
	}
	
	/**
	 * Contact row with mask 0, which matches none of the Linkify checks, so no links are added.
	 */
	public MLBasicItem addContactRow(String key, String value) {

		return addContactRow(key, value, 0);
	}

	public MLBasicItem addContactRow(String key, String value, int linkMask) {
		
		return addContactRow(key, value, linkMask, null);
	}
	
	public MLBasicItem addContactRow(String key, String value, int linkMask, View.OnClickListener listener) {

		LinearLayout ly =
				(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.mllv_contact_row, null);
		
		TextView keyTextView =
				(TextView) ly.findViewById(R.id.mllv_contact_key);
		
		TextView valueTextView =
				(TextView) ly.findViewById(R.id.mllv_contact_value);
		
		keyTextView.setText(key);
		
		valueTextView.setText(value);
		
		// Only a single Linkify constant turns links on. A combined mask such as PHONE_NUMBERS |
		// WEB_URLS fails all three checks, so the text stays plain and the listener is not
		// attached.
		if (linkMask == Linkify.PHONE_NUMBERS ||
			linkMask == Linkify.EMAIL_ADDRESSES ||
			linkMask == Linkify.WEB_URLS) {
			
			Linkify.addLinks(valueTextView, linkMask);
			if (listener != null)
				valueTextView.setOnClickListener(listener);
		}
		
		addRow(ly);
		
		return this;
	}

	/**
	 * Disables the row before appending it, so added rows act as inactive content.
	 */
	public MLBasicItem addRow(View row) {
		row.setEnabled(false);
		textContainer.addView(row);
		return this;
	}

	/**
	 * Chosen when the argument's static type is ViewGroup, as in addAttrRow; it does the same work
	 * as the View overload.
	 */
	public MLBasicItem addRow(ViewGroup row) {
		row.setEnabled(false);
		textContainer.addView(row);
		return this;
	}
	
	public MLBasicItem setIcon(int icon) {
		ImageView iv = (ImageView) viewGroup.findViewById(R.id.item_icon);
		
		iv.setImageResource(icon);
		viewGroup.findViewById(R.id.item_icon).setVisibility(View.VISIBLE);
		
		return this;
	}
	
	@Override
	public int getType() {
		return TYPE;
	}
}
