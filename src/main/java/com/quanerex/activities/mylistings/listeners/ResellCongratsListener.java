/*
 * Contract for supplying the vertical, the current item, the alternative resell flow and the
 * origin to resell congratulation code.
 */
package com.quanerex.activities.mylistings.listeners;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.dto.item.Item;
import com.quanerex.enums.ResellAlternativeFlow;

public interface ResellCongratsListener {
	SellFlowActivity.Vertical getVertical();

	Item getCurrentItem();

	ResellAlternativeFlow getResellAlternativeFlow();

	String getFrom();
}
