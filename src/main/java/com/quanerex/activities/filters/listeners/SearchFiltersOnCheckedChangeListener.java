/*
 * Keeps a filter in step with a checkbox: checking selects the filter's first value and unchecking
 * clears the selection to null, the same toggle used when a boolean filter row is tapped.
 */
package com.quanerex.activities.filters.listeners;

import android.widget.CompoundButton;

import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;

public class SearchFiltersOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private Filter filter;
	
	public SearchFiltersOnCheckedChangeListener(Filter filter) {
		this.filter = filter;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		FilterValue selectedValue = null;
		if(isChecked)
			selectedValue = filter.getValues()[0];
		
		filter.setSelectedValue(selectedValue);
	}
}
