/*
 * Supplies the motors-specific settings that the parent photo-select fragment reads for this step:
 * the minimum and maximum photo counts, the placeholder drawable for each photo slot and the title
 * string. The title switches on isOnModifyFlow between the modify and select variants.
 */
package com.quanerex.activities.syi.classifieds.motors;

import com.quanerex.R;
import com.quanerex.activities.syi.SellAbstractPhotoSelectFragment;
import com.quanerex.components.ApplicationController;

public abstract class SellMotorsPhotoSelectFragment extends
		SellAbstractPhotoSelectFragment {

	/**
	 * Both counts are read once from the application controller when the class loads, so later
	 * changes there are not seen.
	 */
	private static final int MAX_PHOTOS_COUNT = ApplicationController.getInstance().getMaxPhoto();
	private static final int MIN_PHOTOS_COUNT = ApplicationController.getInstance().getMinPhoto();

	/**
	 * Slots follow array order, not numeric order, so slot 1 shows placeholder 5.
	 */
	private final static int[] motorsHoldersImages = new int[] {
			R.drawable.motors_placeholder_1, R.drawable.motors_placeholder_5,
			R.drawable.motors_placeholder_8, R.drawable.motors_placeholder_2,
			R.drawable.motors_placeholder_3, R.drawable.motors_placeholder_4,
			R.drawable.motors_placeholder_6,R.drawable.motors_placeholder_7 };

	@Override
	protected int getVerticalMaxPhotosCount() {
		return MAX_PHOTOS_COUNT;
	}

	@Override
	protected int getVerticalMinPhotosCount() {
		return MIN_PHOTOS_COUNT;
	}

	@Override
	protected int getCurrentDrawableId(int index) {
		// Indexes 0 to 7 get a motors placeholder. Any higher index gets the generic add-picture
		// drawable.
		if (index < motorsHoldersImages.length) {
			return motorsHoldersImages[index];
		}
		return R.drawable.syi_add_pic;
	}

	@Override
	protected int getTitleStringId() {
		return isOnModifyFlow() ? R.string.syi_modify_photo_motors_title
				: R.string.syi_select_photo_motors_title;
	}

}
