/*
 * Defines the common shape of MLListView rows. Each subclass inflates its own ViewGroup into
 * viewGroup and reports a type code. This class applies the id, enabled state and backgrounds to
 * that ViewGroup. The background level picks one of the LEVEL_* drawable states for the row's
 * position in a group.
 */
package com.quanerex.components.mllistview.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.quanerex.R;

/**
 * Base Item for MLListView
 */
public abstract class MLBaseItem {
	
	// Background levels:
	// 0 : Single
	// 1 : Top
	// 2 : Middle
	// 3 : Bottom
	
	
	public static final int LEVEL_SINGLE = 0;
	public static final int LEVEL_TOP = 1;
	public static final int LEVEL_MIDDLE = 2;
	public static final int LEVEL_BOTTOM = 3;
	
	/**
	 * Each subclass constructor must assign it, because setId, setEnabled and the background
	 * setters use it without a null check.
	 */
	protected ViewGroup viewGroup;
	
	public ViewGroup getViewGroup() {
		return viewGroup;
	}
	
	public abstract int getType();

	public void setId(int id) {
		viewGroup.setId(id);
	}
	
	/**
	 * Unlike the other setters, this one does nothing when the view group, the row view or its
	 * background is missing.
	 */
	public void setLevel(int level) {
		if (viewGroup != null) {
			View v = viewGroup.findViewById(R.id.item_row);
			if (v != null) {
				Drawable background = v.getBackground();
				if (background!= null)
					background.setLevel(level);
			}
		}
	}

	/**
	 * Requires the layout to contain both an item_row view and a spinner view.
	 */
	public void setEnabled(boolean enabled) {
		viewGroup.setEnabled(enabled);
		viewGroup.findViewById(R.id.item_row).setEnabled(enabled);
		viewGroup.findViewById(R.id.spinner).setEnabled(enabled);
	}

	public void setBackgroundColor(int color) {
		viewGroup.findViewById(R.id.spinner).setBackgroundColor(color);
		viewGroup.findViewById(R.id.item_row).setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setBackground(Drawable background) {
		viewGroup.findViewById(R.id.spinner).setBackgroundDrawable(background);
		viewGroup.findViewById(R.id.item_row).setBackgroundDrawable(background);
	}
}
