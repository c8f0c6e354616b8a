/*
 * Renders the search filter list, one row per Filter. Boolean filters become a switch row whose
 * listener is a SearchFiltersOnCheckedChangeListener. Other filters become a name and value text
 * row, whose value is the selected value's name, the joined names of a multiple value filter, or,
 * for the state filter under a real estate or motors category, the string from
 * LocationFilterManager. Every row except the last shows a divider. Views are inflated anew on
 * each call; convertView is never reused.
 */
package com.quanerex.activities.filters.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.filters.SearchFiltersUtils;
import com.quanerex.activities.filters.listeners.SearchFiltersOnCheckedChangeListener;
import com.quanerex.business.search.LocationFilterManager;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.MultipleValueFilter;
import com.quanerex.dto.generic.SearchInformation;

import java.util.ArrayList;

public class SearchFiltersAdapter extends BaseAdapter {
	private ArrayList<Filter> mFilters;
	private SearchInformation mSearchInformation;
	private Context mContext;
	
	public SearchFiltersAdapter(ArrayList<Filter> filters, SearchInformation searchInformation, Context context) {
		this.mFilters = filters;
		this.mSearchInformation = searchInformation;
		this.mContext = context;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		TextView nameTextView = null;
		
		Filter filter = mFilters.get(index);
		if(filter != null) {
			String type = filter.getType();
	
			if(!"boolean".equals(type)) {
				view = inflater.inflate(R.layout.filters_text_row, null);
				nameTextView = (TextView) view.findViewById(R.id.filters_text_row_name);
				TextView valueTextView = (TextView) view.findViewById(R.id.filters_text_row_value);
				if(!filter.isMultipleValueFilter()) {
					FilterValue value = filter.getSelectedValue();
					if (value != null) {
						// Under real estate or motors, judged by the top-level category, the state
						// row shows the location manager's combined values instead of the single
						// selected name.
						if(filter.isStateFilter() && (SearchFiltersUtils.isRealEstateCategory(mSearchInformation) || SearchFiltersUtils.isMotorsCategory(mSearchInformation))) {
							String values = LocationFilterManager.getInstance().getValues();
							valueTextView.setText(values);
						} else {
							valueTextView.setText(value.getName());
						}
					}
				
				} else {
					MultipleValueFilter multipleValueFilter = (MultipleValueFilter)filter;
					if (multipleValueFilter.getSelectedValues() != null) {
						valueTextView.setText(multipleValueFilter.getSelectedValuesName());
					}
				}
				
			} else if("boolean".equals(type)) {
				view = inflater.inflate(R.layout.filters_switch_row, null);
				Switch fancySwitch = (Switch) view.findViewById(R.id.filters_switch_row_switch);
				fancySwitch.setTextOn(mContext.getString(R.string.switch_yes));
				fancySwitch.setTextOff(mContext.getString(R.string.switch_no));
				// Attached before setChecked, so restoring a checked state also reaches this
				// listener.
				fancySwitch.setOnCheckedChangeListener(new SearchFiltersOnCheckedChangeListener(filter));
				// A boolean filter counts as on exactly when it has a selected value.
				fancySwitch.setChecked(filter.getSelectedValue() != null);
				nameTextView = (TextView) view.findViewById(R.id.filters_switch_row_text);
			}
	
			// Both row layouts must contain filters_row_divider, since either one can be the last
			// row.
			if(index == (mFilters.size() - 1)){
				//Last row should not have divider
				view.findViewById(R.id.filters_row_divider).setVisibility(View.GONE);
			}
	
			// Set in both branches, so every non-null filter row gets its name.
			nameTextView.setText(filter.getName());
		}
		
		return view;
	}

	@Override
	public int getCount() {
		return mFilters.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
