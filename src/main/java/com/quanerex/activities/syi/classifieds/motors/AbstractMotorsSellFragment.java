/*
 * Base class for the motors sell-flow fragments. When attached, it rejects a host activity that is
 * not a SellClassifiedsFlowListener and keeps the activity, cast to SellMotorsFlowListener, for
 * subclasses to call.
 */
package com.quanerex.activities.syi.classifieds.motors;

import android.app.Activity;

import com.quanerex.activities.syi.classifieds.AbstractClassifiedsSellFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsFlowListener;

public class AbstractMotorsSellFragment extends AbstractClassifiedsSellFragment {

	protected SellMotorsFlowListener sellMotorsFlowListener;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof SellClassifiedsFlowListener)) {
			throw new ClassCastException("Activity must implement SellMotorsFlowListener");
		}
		this.sellMotorsFlowListener = (SellMotorsFlowListener) activity;
	}
}
