/*
 * Shows a price filter as a list with one checkable row per filter value, followed by a single row
 * that offers a custom range. A value row is checked when its id equals the id of the filter's
 * selected value. The custom row's label comes from SearchLocalizationManager. Each getView call
 * inflates a new view and ignores convertView.
 */
package com.quanerex.activities.filters.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.business.search.SearchLocalizationManager;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;

/**
 * Adapts MercadoLibre Filters DTOs for use in Android lists.
 *
 */
public class PriceFilterListAdapter extends BaseAdapter {

	private Filter mFilter;
	private AbstractActivity mActivity;

	/**
	 * The trailing custom range row; with 3 values getCount returns 4, positions 0 to 2 are values
	 * and 3 is the custom row.
	 */
	private static final int PRICE_FILTER_LISTVIEW_EXTRA_ROWS = 1;	

	public PriceFilterListAdapter(AbstractActivity activity, Filter filter) {
		mActivity = activity;
		mFilter = filter;
	}
	
	@Override
	public int getCount() {
		return mFilter.getValues().length + PRICE_FILTER_LISTVIEW_EXTRA_ROWS;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below the value count; the custom range row has no backing
		// FilterValue.
		return mFilter.getValues()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        FilterValue[] filterValues = mFilter.getValues();

		View innerView;
        if (position < filterValues.length) {
	        //Filter values for price range
	        innerView = inflater.inflate(R.layout.filters_boolean_row, null);
	        CheckedTextView checkedTextView = (CheckedTextView) innerView.findViewById(R.id.filters_boolean_row_checkedtextview);
			FilterValue filterValue = filterValues[position];
			// getSelectedValue must be non-null here, since its id is read for every value row.
			boolean checked = (filterValue.getId().equals(mFilter.getSelectedValue().getId()));
			checkedTextView.setChecked(checked);
			checkedTextView.setText(filterValue.getName());
		} else {
			//Custom range row.
			innerView = inflater.inflate(R.layout.filters_custom_price_row, null);
			TextView textView = (TextView) innerView.findViewById(android.R.id.text1);
			String customizeRangeString = SearchLocalizationManager.getLocalizedString("customize_range");
			textView.setText(customizeRangeString);
		}
		
		return innerView;
	}
}
