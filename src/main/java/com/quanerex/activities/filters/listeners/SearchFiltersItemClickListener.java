/*
 * Responds to taps on the search filters list by routing each filter to its editor: the category
 * screen, the location screen for state filters in motors or real estate searches, an in-place
 * toggle for boolean filters, or an option dialog built by createAlertDialog. That dialog uses
 * PriceFilterClickListener for price filters, a single-choice list for other single filters, and
 * for multiple filters a multi-choice list whose check listener and OK listener share one working
 * list of selected values. The list adapter is passed to those listeners so they can redraw the
 * rows after a change.
 */
package com.quanerex.activities.filters.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.quanerex.R;
import com.quanerex.activities.filters.FilterValueItemClickListener;
import com.quanerex.activities.filters.SearchFiltersActivity;
import com.quanerex.activities.filters.SearchFiltersUtils;
import com.quanerex.activities.filters.adapters.PriceFilterListAdapter;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.MultipleValueFilter;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.tracking.GAWrapper;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchFiltersItemClickListener implements AdapterView.OnItemClickListener {

	private SearchFiltersActivity mActivity;
	private SearchInformation mSearchInformation;
	private BaseAdapter mListAdapter;

	public SearchFiltersItemClickListener(SearchFiltersActivity activity, SearchInformation searchInformation , BaseAdapter adapter) {

		mActivity = activity;
		mSearchInformation = searchInformation;
		mListAdapter = adapter;
	}

	//Crea el AlertDialog con el listado de valores del filtro.
	public AlertDialog createAlertDialog(Filter filter) {

		AlertDialog dialog = null;
		FilterValue[] values = filter.getValues();

		// Returns null when the filter has no values, so callers must check before showing the
		// dialog.
		if ((values != null) && (values.length > 0)) {

			String[] items = new String[values.length]; //Items a mostrar en el AlertDialog.

			// A single-choice list marks the last value whose id equals the selected value's id, or
			// index 0 when none matches. A multi-choice list checks each selected value.
			int selectedFilterIndex = 0;

			// This array is handed to both the builder and FilterMultipleValueClickListener, so
			// the dialog's checks and the listener's edits live in the same array.
			boolean[] checkedItems = new boolean[filter.getValues().length];

			for (int i = 0; i < values.length; i++) {

				FilterValue filterValue = values[i];
				items[i] = filterValue.getName();

				// Multiple filters ask the filter whether each value is selected; single filters
				// compare the selected identifier with each value's id.
				if (filter.isMultipleValueFilter() ? ((MultipleValueFilter) filter).isValueSelected(filterValue)
						: filter.getSelectedValueIdentifier().equals(filterValue.getId())) {

					selectedFilterIndex = i;
					checkedItems[i] = true;

				} else {

					checkedItems[i] = false;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(filter.getName());

			if (!filter.isMultipleValueFilter()) {

				if (filter.isPriceFilter()) { // Filtro simple de Precio.

					builder.setAdapter(new PriceFilterListAdapter(mActivity, filter), new PriceFilterClickListener(mActivity, mListAdapter, filter));

				} else { // Filtro Simple.

					builder.setSingleChoiceItems(items, selectedFilterIndex, new FilterValueItemClickListener(mListAdapter, mSearchInformation, filter));
				}

			} else { // Filtro múltiple.

			    MultipleValueFilter multipleFilter = (MultipleValueFilter) filter;			    
			
				// A working copy of the selected values: the check listener edits it as boxes
				// change, and only the OK listener writes it back to the filter, so Cancel leaves
				// the filter unchanged.
				ArrayList<FilterValue> multipleValues = new ArrayList<FilterValue>(Arrays.asList(multipleFilter.getSelectedValues()));

				builder.setMultiChoiceItems(items , checkedItems, new FilterMultipleValueClickListener(checkedItems, multipleFilter, multipleValues));
				builder.setPositiveButton(mActivity.getString(R.string.customize_price_range_ok_button), new FilterMultipleValueItemClickListener(mListAdapter, multipleFilter, multipleValues));
				
				builder.setNegativeButton(mActivity.getString(R.string.customize_price_range_cancel_button), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				// Logs a screen hit each time a multi-choice dialog is built.
				GAWrapper.sendScreenHit("/LIST/REF/MFILT", null);
			}

			dialog = builder.create();
		}

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		boolean isMotorsOrRealEstate = false;

		Object item = mListAdapter.getItem(position);

		Filter filter = new Filter();

		if (item instanceof String) { //Item para nada, es para que muestre el 'Todas las categorías' arriba.

			filter = null;

		} else { //Item tipo Lista. Cambio el item para conocer el nombre del filtro.
			filter = (Filter)item; 
		}

		if (filter != null) {

			if (filter.isCategoryFilter()) {
				mActivity.startSearchCategoriesActivity();

			} else if (!"boolean".equals(filter.getType())) {

				// The location screen replaces the state dialog only in real estate or motors
				// categories; elsewhere the state filter gets a normal option dialog.
				if (SearchFiltersUtils.isRealEstateCategory(mSearchInformation) || SearchFiltersUtils.isMotorsCategory(mSearchInformation)) {
					isMotorsOrRealEstate = true;
				}

				if (filter.isStateFilter() && isMotorsOrRealEstate) {
					mActivity.startSearchLocationActivity();

				} else {
					AlertDialog dialog = this.createAlertDialog(filter);
					if (dialog != null) {
						dialog.show();
					}
				}
			
			} else if ("boolean".equals(filter.getType())) {

				// Toggles the boolean filter: with nothing selected it selects the first value,
				// otherwise it clears the selection to null, and the adapter then redraws the row.
				FilterValue selectedValue = null;
				if (filter.getSelectedValue() == null)
					selectedValue = filter.getValues()[0];
				filter.setSelectedValue(selectedValue);
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
}
