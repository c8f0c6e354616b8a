package com.quanerex.activities.syi.classifieds;

import android.view.View;

import com.quanerex.R;
import com.quanerex.activities.syi.SellDescriptionFragment;

/**
 * Fragment responsible of allowing the user to edit the Description attribute.
 */
public class SellClassifiedsDescriptionFragment extends SellDescriptionFragment {

	/**
	 * Classifieds never show the vertical disclaimer in the description card.
	 */
	@Override
	protected int getVerticalDisclaimerVisibility() {
		return View.GONE;
	}

	@Override
	protected String getCardTitle() {
		return getString(R.string.syi_form_description_motors_title);
	}

}
