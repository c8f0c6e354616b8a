/*
 * Applies the range chosen in the year picker, where from and to are indices into the filter's
 * values. When both ends are the all value the filter selects that value; otherwise it selects a
 * CustomYearFilterValue built from the names of the chosen years. The list adapter is then
 * refreshed and the dialog closed.
 */
package com.quanerex.activities.filters.listeners;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.quanerex.dto.generic.AllFilterValue;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.lanrolin.activities.filters.YearFilterFragment;
import com.lanrolin.dto.generic.CustomYearFilterValue;

public class YearFilterClickListener implements YearFilterFragment.YearSelectedListener {

	private BaseAdapter mListAdapter;

	private Filter mFilter;

	public YearFilterClickListener(BaseAdapter adapter, Filter filter) {

		mListAdapter = adapter;
		mFilter = filter;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedFrom, int selectedTo) {

		FilterValue[] values = mFilter.getValues();

		if (	values[selectedFrom].equals(AllFilterValue.getInstance()) &&
				values[selectedTo].equals(AllFilterValue.getInstance()) ) {

			mFilter.setSelectedValue(AllFilterValue.getInstance());

		} else {

			// An end set to the all value stays an empty string, so choosing all as from and a
			// value named 2010 as to gives an open lower bound and 2010 as the upper one.
			String minValue = "";
			String maxValue = "";

			if (!values[selectedFrom].equals(AllFilterValue.getInstance())) {
				minValue = values[selectedFrom].getName();
			}

			if (!values[selectedTo].equals(AllFilterValue.getInstance())) {
				maxValue = values[selectedTo].getName();
			}

			CustomYearFilterValue yearFilter = new CustomYearFilterValue(minValue,maxValue);

			mFilter.setSelectedValue(yearFilter);
		}

		mListAdapter.notifyDataSetChanged();

		dialog.dismiss();
	}
}
