/*
 * Motors variant of the sell congratulations screen. It supplies the motors VIP activity class,
 * the FROM_SYI_MOTORS_INTENT string and the motors title to the shared congrats fragment.
 */
package com.quanerex.activities.syi.classifieds.motors;

import com.quanerex.R;
import com.quanerex.activities.syi.classifieds.SellClassifiedsCongratsFragment;
import com.quanerex.activities.vip.VIPMotorsActivity;

public class SellMotorsCongratsFragment extends SellClassifiedsCongratsFragment {

	@Override
	protected Class getVerticalVIPClass() {
		return VIPMotorsActivity.class;
	}

	@Override
	protected String getVerticalVIPIntent() {
		return "FROM_SYI_MOTORS_INTENT";
	}

    @Override
    protected String getTitleVerticalMessage() {
        return getString(R.string.syi_congrats_motors_title);
    }
}
