package com.quanerex.business.search;

import android.content.Context;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.dto.generic.AllFilterValue;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.MultipleValueFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that centralizes the rendering logic of filters.
 * <p/>
 * Every time we transform or convert information from Filter objects
 * we should use this classes instead of copying the logic.
 */
public class FilterParser {

	/**
	 * Normalizes the argument filter: sets its type, selected value and values,
	 * and localizes the names of the filter and its values.
	 *
	 * @param rawFilter You have to pass non null filter.
	 */
	public static Filter parseFilter(Filter rawFilter, Boolean isAppliedFilter) {
		// The comma-separated ids in R.string.boolean_filters are forced to type "boolean",
		// whatever type the server sent.
		Context context = MainApplication.getApplication().getApplicationContext();
		String[] b_filters = context.getString(R.string.boolean_filters).split(",");
		List<String> b_filter_id = Arrays.asList(b_filters);

		if (b_filter_id.contains(rawFilter.getId()) || "boolean".equals(rawFilter.getType())) {
			rawFilter.setType("boolean");
		}
		
		// Neighborhood filters are replaced by a MultipleValueFilter wrapper, so callers must use
		// the returned filter, not the argument.
		if (rawFilter.isNeighborhoodFilter()) {
			rawFilter = new MultipleValueFilter(rawFilter);
		}

		if (isAppliedFilter) {
			if (rawFilter.isCategoryFilter()) {
				// An applied category filter must have at least one value. Its path from root is
				// rebuilt as a chain: path [A, B] gives root -> A -> B, with each node appended to
				// the previous one.
				if (rawFilter.isCategoryFilter() && rawFilter.getValues()[0].getPathFromRoot() != null) {
                    int i = 0;
                    List<Category> categoryValues = new ArrayList<Category>();
                    Category root = Category.createRootCategory();
                    categoryValues.add(root);

                    for(FilterValue filterValue: rawFilter.getValues()[0].getPathFromRoot()) {
                        Category categ = new Category(filterValue);
						categoryValues.get(i).appendChild(categ);
						categoryValues.add(categ);
						i++;
					}
					// The deepest node is the selection. With an empty path the root itself is
					// selected, and the values become {root, root}.
					rawFilter.setSelectedValue(categoryValues.get(categoryValues.size()-1));
					rawFilter.setValues(new Category[]{root, (Category)rawFilter.getSelectedValue()});
				}
			} else if (rawFilter.isMultipleValueFilter()){
				((MultipleValueFilter)rawFilter).setSelectedValues(rawFilter.getValues());
			} else {
				// A single-valued applied filter takes its first value, or All when it has none.
				setSelectedValue(rawFilter);
			}
		} else {
			// A category filter that is not applied starts at the root, and each value is wrapped
			// as a Category.
			if (rawFilter.isCategoryFilter()) {
				Category categ = Category.createRootCategory();
				rawFilter.setSelectedValue(categ);

				List<Category> categoryValues = new ArrayList<Category>();
				for (FilterValue filterValue : rawFilter.getValues()) {
					categoryValues.add(new Category(filterValue));
				}

				rawFilter.setValues(convertListToArray(categoryValues));
			} else {
				// Boolean filters get no All selection, so their selected value stays as it was.
				if (!"boolean".equals(rawFilter.getType())) {
					if (rawFilter.isMultipleValueFilter()){
						((MultipleValueFilter)rawFilter).addSelectedValue(AllFilterValue.getInstance());
					} else {
						rawFilter.setSelectedValue(AllFilterValue.getInstance());
					}
				}
			}
		}

		// Localization runs last so the Category and All values created above are renamed too. The
		// values array must be non-null here.
		SearchLocalizationManager.setLocalizedFilterNameById(rawFilter);
		
		if (rawFilter.getSelectedValue() != null) {
			SearchLocalizationManager.setLocalizedFilterNameById(rawFilter.getSelectedValue());
		}
		
		for (FilterValue value : rawFilter.getValues()) {
			SearchLocalizationManager.setLocalizedFilterNameById(value);
		}

		return rawFilter;
	}

	/**
	 * Assign the first value to the argument filter.
	 *
	 * @param rawFilter You have to pass non null filter.
	 */
	private static void setSelectedValue(Filter rawFilter) {
		// A null or empty value list falls back to All, except for boolean filters, which stay
		// unselected.
		if (rawFilter.getValues() != null && rawFilter.getValues().length > 0) {
			rawFilter.setSelectedValue(rawFilter.getValues()[0]);
		} else {
			if (!"boolean".equals(rawFilter.getType())) {
				rawFilter.setSelectedValue(AllFilterValue.getInstance());
			}
		}
	}

	/**
	 * Add the "All filter" value to the argument filter, unless it is a category filter.
     * Boolean filters are left unchanged.
	 *
	 * @param rawFilter You have to pass non null filter.
	 */
	public static void addAllFilterValue(Filter rawFilter, boolean validateCategory) {
		// All is prepended, so it ends up at index 0. Calling this twice adds it twice. The values
		// must not be null.
		if (!"boolean".equals(rawFilter.getType())) {
			// With validateCategory false, category filters also get All.
			if (!validateCategory || !"category".equals(rawFilter.getId())) {
				List<FilterValue> values=new ArrayList<FilterValue>();
				values.add(AllFilterValue.getInstance());
				values.addAll(Arrays.asList(rawFilter.getValues()));
				FilterValue[] vvs = convertToArray(values);
				rawFilter.setValues(vvs);
			}
		}
	}

	/**
	 * Add the "All filter" value to the argument filter, unless it is a category filter or boolean filter.
	 *
	 * @param rawFilter You have to pass non null filter.
	 */
	public static void addAllFilterValue(Filter rawFilter) {
		addAllFilterValue(rawFilter, true);
	}

	/**
	 * Utility methods to safely convert from list to array.
	 *
	 * @param values List with all values.
	 * @return Array with all values.
	 */
	private static FilterValue[] convertToArray(List<FilterValue> values) {
		// The array is sized exactly, so toArray fills this same array.
		FilterValue[] vvs = new FilterValue[values.size()];
		values.toArray(vvs);
		return vvs;
	}
	
	/**
	 * Utility methods to safely convert from list to array.
	 * 
	 * @param values List with all categories.
	 * @return Array with all categories.
	 */
	private static Category[] convertListToArray(List<Category> values) {
		Category[] vvs = new Category[values.size()];
		values.toArray(vvs);
		return vvs;
	}
}
