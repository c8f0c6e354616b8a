/*
 * Motors variant of the title step: supplies the category hint and title strings, and on any title
 * change clears the category search, ignoring the new guess.
 */
package com.quanerex.activities.syi.classifieds.motors;

import com.quanerex.R;
import com.quanerex.activities.syi.SellTitleFragment;

public class SellMotorsTitleFragment extends SellTitleFragment {

	@Override
	protected String getHint() {
		return getString(R.string.syi_form_category_motors_hint);
    }
	
	@Override
	protected String getTitle() {
		return getString(R.string.syi_form_category);
	}
    
	@Override
	protected void onTitleModified(String newGuess) {
		clearCategoriesSearch();
	}
	
}
