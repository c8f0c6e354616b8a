/*
 * A header row that shows or hides a list of child items and keeps its background and chevron
 * drawable levels in step with isExpanded. The constructor sets the initial levels. addItem hides
 * children added while the item is collapsed. toggleChilds flips the state, updates both drawables
 * and animates each child to its new visibility. Children are only tracked in the list, so the
 * caller must add their views to the list view separately.
 */
package com.quanerex.components.mllistview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanerex.R;

import java.util.ArrayList;

/**
 * A basic expandable item. might contain an icon, a title, and/or childs (atm only {@link MLBasicItem})
 */
public class MLExpandableItem extends MLBaseItem {


	public static final int TYPE = 0;
	/**
	 * True means the children are visible, the row background is at LEVEL_EXPANDED and the chevron
	 * is at CHEVERON_LEVEL_UP.
	 */
	private boolean isExpanded;
	private ImageView mCheveron;
	private Context mContext;
	/**
	 * Levels for the background drawable of item_row.
	 */
	private static final int LEVEL_EXPANDED = 1;
	private static final int LEVEL_NOT_EXPANDED = 0;
	/**
	 * Levels for the chevron drawable: up when expanded, down when collapsed.
	 */
	private static final int CHEVERON_LEVEL_UP = 1;
	private static final int CHEVERON_LEVEL_DOWN = 2;

	public MLExpandableItem(Context context, boolean expanded) { 
		isExpanded = expanded;
		mContext = context;
		// Both item_row and item_chevron must have drawables, because their levels are set without
		// null checks.
		viewGroup = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mllv_item_single, null);
		mCheveron = ((ImageView)viewGroup.findViewById(R.id.item_chevron));
		if (isExpanded) {
			viewGroup.findViewById(R.id.item_row).getBackground().setLevel(LEVEL_EXPANDED);
			mCheveron.getDrawable().setLevel(CHEVERON_LEVEL_UP);
		}
		else {
			viewGroup.findViewById(R.id.item_row).getBackground().setLevel(LEVEL_NOT_EXPANDED);
			mCheveron.getDrawable().setLevel(CHEVERON_LEVEL_DOWN);
		}
	}

	/**
	 * Children in insertion order, all toggled together.
	 */
	ArrayList<MLBaseItem> childs = new ArrayList<MLBaseItem>();
	
	/**
	 * Returns true when the item has just collapsed and false when it has just expanded. For
	 * example, starting collapsed, the first call shows the children with linear_in and returns
	 * false.
	 */
	public boolean toggleChilds() {
		int visibility;
		int animation;
		if (isExpanded) {
			visibility = View.GONE;
			animation = R.anim.linear_out; 
			isExpanded = false;
			viewGroup.findViewById(R.id.item_row).getBackground().setLevel(LEVEL_NOT_EXPANDED);
			mCheveron.getDrawable().setLevel(CHEVERON_LEVEL_DOWN);
		}
		else {
			visibility = View.VISIBLE;
			animation = R.anim.linear_in;
			isExpanded = true;
			viewGroup.findViewById(R.id.item_row).getBackground().setLevel(LEVEL_EXPANDED);
			mCheveron.getDrawable().setLevel(CHEVERON_LEVEL_UP);
		}
		for(MLBaseItem child : childs) {
			// The animation starts before the visibility changes, and each child gets its own
			// loaded animation instance.
			child.getViewGroup().startAnimation(AnimationUtils.loadAnimation(mContext,animation));
			child.getViewGroup().setVisibility(visibility);
		}
		
		return !isExpanded;
	}

	@Override
	public ViewGroup getViewGroup() {
		return viewGroup;
	}
	
	public void setIcon(int icon) {
		ImageView iv = (ImageView) viewGroup.findViewById(R.id.item_icon);
		
		iv.setImageResource(icon);
		viewGroup.findViewById(R.id.item_icon).setVisibility(View.VISIBLE);
	}
	
	public void setTitle(String string) {
		TextView txt = ((TextView)viewGroup.findViewById(R.id.item_title));
		txt.setText(string);
		
	}
	
	/**
	 * Children added while collapsed are hidden at once to match the header; while expanded they
	 * keep their current visibility.
	 */
	public void addItem(MLBasicItem item) {
		if (!isExpanded)
			item.getViewGroup().setVisibility(View.GONE);
		childs.add(item);
	}


	@Override
	public int getType() {
		return TYPE;
	}
	
	public boolean isExpanded() {
		return isExpanded;
	}
}
