/*
 * Builds one list row from the mllv_item_single layout and gives setters for its icon, title,
 * subtitle, chevron and spinner. Each setter looks its child view up by id on every call instead
 * of keeping a reference to it. The constructors chain: every overload first inflates through the
 * Context-only constructor, then applies an optional click listener, icon and title. getType
 * returns 1, which the adapter handles as TYPE_ITEM, so this row gets a background level from its
 * visible neighbours when the list draws it.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanerex.R;

import java.io.Serializable;

public class MLSingleItem extends MLBaseItem implements Serializable{

	private static final int CHEVERON_LEVEL_DEFAULT = 0;
	private static final long serialVersionUID = 1L;
	public static final int TYPE = 1;

	public MLSingleItem(Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflating with a null parent returns the layout root itself. The cast requires the root
		// of mllv_item_single to be a FrameLayout.
		viewGroup = (FrameLayout) layoutInflater.inflate(R.layout.mllv_item_single, null);
		ImageView chevron = (ImageView)viewGroup.findViewById(R.id.item_chevron);
		// Sets the chevron drawable to level 0 when the row is built, which requires the chevron
		// ImageView to already hold a drawable in the layout.
		chevron.getDrawable().setLevel(CHEVERON_LEVEL_DEFAULT);
	}

	public MLSingleItem(Context context, View.OnClickListener listener){
		this(context);
		setOnClickListener(listener);
	}

	public MLSingleItem(Context context, int icon, String title){
		this(context);
		setIcon(icon);
		setTitle(title);
	}

	public MLSingleItem(Context context, int icon, String title, View.OnClickListener listener){
		this(context, listener);
		setIcon(icon);
		setTitle(title);
	}	
	
	public MLSingleItem(Context context, int icon, Spanned title, View.OnClickListener listener){
		this(context, listener);
		setIcon(icon);
		setTitle(title);
	}
	
	public MLSingleItem(Context context, String title, View.OnClickListener listener){
		this(context, listener);
		setTitle(title);
	}	
	
	@Override
	public int getType() {
		return TYPE;
	}

	/**
	 * Clears padding on the root FrameLayout only; child views keep their own padding.
	 */
	public void removePaddings(){
		viewGroup.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * View.setOnClickListener makes the view clickable, so the next line turns that off again. A
	 * clickable row would take the touch itself, and the list's item click, which calls
	 * performClick on this view, would not run. performClick still runs the listener while
	 * clickable is false.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		viewGroup.setOnClickListener(listener);
		viewGroup.setClickable(false);
	}
	
	public void showChevron(boolean show){
		if( show){
			((ImageView)viewGroup.findViewById(R.id.item_chevron)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)viewGroup.findViewById(R.id.item_chevron)).setVisibility(View.GONE);
		}
	}

	public void setChevron(Drawable img){
		ImageView chevron = (ImageView)viewGroup.findViewById(R.id.item_chevron);
		chevron.setImageDrawable(img);
	}

	public void setIcon(int icon){
		((ImageView) viewGroup.findViewById(R.id.item_icon)).setImageResource(icon);
		((ImageView) viewGroup.findViewById(R.id.item_icon)).setVisibility(View.VISIBLE);
	}
	
	public void setTitle(String title){
		((TextView) viewGroup.findViewById(R.id.item_title)).setText(title);
	}
	
	public void setTitle(Spanned title){
		((TextView) viewGroup.findViewById(R.id.item_title)).setText(title);
	}
	
	public CharSequence getTitle(){
		return ((TextView) viewGroup.findViewById(R.id.item_title)).getText();
	}

	/**
	 * A null subtitle hides the subtitle view. Any other string is parsed as HTML, so markup in it
	 * is shown as styled text.
	 */
	public void setSubtitle(String subtitle){
		if ( subtitle == null ) { 
			((TextView) viewGroup.findViewById(R.id.item_subtitle)).setVisibility(View.GONE);
		} else {
			setSubtitle(Html.fromHtml(subtitle));
		}
	}
	
	/**
	 * Setting a subtitle also makes the view VISIBLE, so a hidden subtitle comes back on the next
	 * non-null call.
	 */
	public void setSubtitle(Spanned subtitle){
		TextView sub = (TextView) viewGroup.findViewById(R.id.item_subtitle);
        if (subtitle != null){
        	sub.setText(subtitle);
        	sub.setVisibility(View.VISIBLE);
        } else {
        	sub.setVisibility(View.GONE);
        }
	}
	
	public void setSubtitleID(int id){ 
	}
	
	/**
	 * Returns null only when the layout has no view with id item_subtitle. A hidden subtitle still
	 * returns its last text.
	 */
	public CharSequence getSubtitle(){
		TextView subtitle_ = (TextView) viewGroup.findViewById(R.id.item_subtitle);
		return(subtitle_ == null ? null : subtitle_.getText());
	}
	
	/**
	 * showSpinner and hideSpinner swap which of item_row and spinner is shown, so after either
	 * call exactly one of them is visible.
	 */
	public void showSpinner() {
		viewGroup.findViewById(R.id.item_row).setVisibility(View.GONE);
		viewGroup.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
	}

	public void hideSpinner() {
		viewGroup.findViewById(R.id.item_row).setVisibility(View.VISIBLE);
		viewGroup.findViewById(R.id.spinner).setVisibility(View.GONE);
	}

}
