package com.quanerex.activities.syi.classifieds;

import com.quanerex.dto.generic.Category;
import com.quanerex.dto.syi.SellAttributesFlowFragment;

/**
 * Fragment responsible of loading attributes for the selected Category
 */
public class SellClassifiedsAttributesFlowFragment extends SellAttributesFlowFragment {
    
    @Override
    protected Category getCategory() {
        return getSelectedCategory();
    }

	/**
	 * Always true for classifieds, so the base fragment's auto-continue behaviour applies.
	 */
	@Override
	protected boolean isAutoContinue() {
		return true;
	}

}
