/*
 * Commits the multi-choice dialog when OK is pressed: the working list of selected values, edited
 * by the check listener while the dialog was open, is copied into a new array and set on the
 * filter, then the filter list is redrawn and the dialog closed.
 */
package com.quanerex.activities.filters.listeners;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.MultipleValueFilter;

import java.util.ArrayList;

// Listener del botón aceptar del diálogo de multi filter: guarda los valores seleccionados en el filtro.
public class FilterMultipleValueItemClickListener implements DialogInterface.OnClickListener {

	private BaseAdapter mListAdapter;
	private MultipleValueFilter mFilter;
	private ArrayList<FilterValue> mSelectedValues;

	public FilterMultipleValueItemClickListener(BaseAdapter adapter, MultipleValueFilter filter, ArrayList<FilterValue> selectedValues) {
		mListAdapter = adapter;
		mFilter = filter;
		mSelectedValues = selectedValues;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		mFilter.setSelectedValues(mSelectedValues.toArray(new FilterValue[mSelectedValues.size()]));
		mListAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}
}
