/*
 * Base for sell fragments that use the classifieds flow: onAttach keeps the host activity as the
 * listener only if it implements SellClassifiedsFlowListener, and the helpers below go through
 * that listener.
 */
package com.quanerex.activities.syi.cross;

import android.app.Activity;

import com.quanerex.activities.syi.AbstractSellFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsFlowListener;
import com.quanerex.dto.generic.Category;

public abstract class AbstractCrossSellFragment extends AbstractSellFragment {

	protected SellClassifiedsFlowListener mSellClassifiedsFlowListener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SellClassifiedsFlowListener) {
			mSellClassifiedsFlowListener = (SellClassifiedsFlowListener) activity;
		}
	}

	protected void clearCategoriesSearch() {
		if (mSellClassifiedsFlowListener != null) {
			mSellClassifiedsFlowListener.clearCategoriesSearch();
		}
	}

	protected Category getSelectedCategory() {
		// Unlike clearCategoriesSearch, this has no null check, so the host activity must
		// implement the listener.
		return mSellClassifiedsFlowListener.getSelectedCategory();
	}   

}
