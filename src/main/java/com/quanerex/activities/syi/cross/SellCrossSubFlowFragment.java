/*
 * Generic sub-flow counterpart of AbstractCrossSellFragment: onAttach keeps the host activity as
 * the classifieds flow listener when it implements it, and getSelectedCategory reads the category
 * through that listener.
 */
package com.quanerex.activities.syi.cross;

import android.app.Activity;

import com.quanerex.activities.syi.SellSubFlowFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsFlowListener;
import com.quanerex.dto.generic.Category;

import java.io.Serializable;

public abstract class SellCrossSubFlowFragment<T extends Serializable> extends SellSubFlowFragment<T> {
	
	protected SellClassifiedsFlowListener mSellClassifiedsFlowListener = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SellClassifiedsFlowListener) {
			mSellClassifiedsFlowListener = (SellClassifiedsFlowListener) activity;
		}
	}
	
	/**
	 * Gets the previously selected {@link Category}
	 * 
	 * @return The selected {@link Category}
	 */
	protected Category getSelectedCategory() {
		// Not null-checked: the host activity must implement SellClassifiedsFlowListener.
		return mSellClassifiedsFlowListener.getSelectedCategory();
	}
		
}
