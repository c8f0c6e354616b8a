/*
 * Keeps one shared cache of search filters across searches and uses it to prepare each result's
 * filter list. filterModifiedAndFiltered drops hidden filters, then values that match every
 * result, merges kept filters' values with earlier cached ones, and orders filters so unseen ones
 * come first. Cached ids and values persist until clearCache, so each call depends on what earlier
 * calls stored.
 */
package com.quanerex.business.search;

import android.content.Context;

import com.quanerex.dto.generic.AllFilterValue;
import com.quanerex.dto.generic.CustomPriceFilterValue;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.SearchInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FilterManager {

	/**
	 * Eagerly created instance returned by getSharedinstance; its cache state is shared by every
	 * caller.
	 */
	private static final FilterManager sharedInstance = new FilterManager();
	
	// List of the filter ids, newest ones first
	private ArrayList<String> cachedFilterIdList = new ArrayList<String>();
	
	// Cached filter values, using the filter id as a key
	private HashMap<String, ArrayList<FilterValue>> cachedFiltersValuesList = new HashMap<String, ArrayList<FilterValue>>();
	
	private CustomPriceFilterValue cachedPriceFilterValue;

	public static FilterManager getSharedinstance() {
		return sharedInstance;
	}
	
	public void clearCache(){
		cachedFiltersValuesList.clear();
		cachedFilterIdList.clear();
		cachedPriceFilterValue = null;
	}

	private static Filter getFilterById(String id, Filter[]filters){
		for (Filter aFilter : filters) {
			if(id.equals(aFilter.getId())){
				return aFilter;
			}
		}
		return null;		
	}
	
	private static Filter getFilterById(String id, ArrayList<Filter>filters){
		for (Filter aFilter : filters) {
			if(id.equals(aFilter.getId())){
				return aFilter;
			}
		}
		return null;		
	}
	
	private static FilterValue getFilterValueById(String id, ArrayList<FilterValue> values){
		for (FilterValue aFilterValue : values) {
			if(id.equals(aFilterValue.getId())){
				return aFilterValue;
			}
		}
		return null;
	}
		
	/**
	 * Keeps only filters that can still narrow the search, pruning their values in place through
	 * setValues and updating the value cache as it goes.
	 */
	private Filter[] getFiltersByRemovingEqualTotalCount(Filter[] filters, int total, Context context){
		ArrayList<Filter> newFilters = new ArrayList<Filter>();
		
		for (Filter aFilter : filters) {
			List<FilterValue> values = new ArrayList<FilterValue>(Arrays.asList(aFilter.getValues()));
			// Remove the ones with total count
			List<FilterValue> valuesToRemove = new ArrayList<FilterValue>();
			for (FilterValue aValue : values) {
				// A value whose count equals the total matches every result, so choosing it
				// changes nothing; with total 120, a value with 120 results is dropped.
				if(aValue.getResults() == total){
					valuesToRemove.add(aValue);
				}
			}
			values.removeAll(valuesToRemove);
			
			// Now remove the ones, that are only 1 and are "all"
			if(values.size() == 1 && values.get(0).equals(AllFilterValue.getInstance())){
				values.remove(AllFilterValue.getInstance());
			}
			
			// Set the new values and if there are any or one is selected, append it to newFilters
			aFilter.setValues(values.toArray(new FilterValue[values.size()]));
			
			// A filter with a selected value is kept even when pruning emptied it, so the
			// selection stays visible.
			if(values.size() > 0 || aFilter.hasSelectedValue()){

				// Cache filter value list; price and total meters filters
				// are only cached the first time
				boolean shouldSaveBrothers = true;
				// Price and total-meters filters cache their values only once; later calls leave
				// that first list unchanged.
				if(aFilter.isPriceFilter() || aFilter.isTotalMetersFilter()){
					ArrayList<FilterValue> cachedValues = cachedFiltersValuesList.get(aFilter.getId());
					shouldSaveBrothers = cachedValues == null;
				}				
				if(shouldSaveBrothers){
					saveValuesForFilter(aFilter);
				}
				
				// Selected filters get the cached list back, so values absent from this search
				// still appear.
				if(aFilter.hasSelectedValue()){
					restoreValuesForFilter(aFilter);
				}
								
				newFilters.add(aFilter);
			}
		}
		
		return newFilters.toArray(new Filter[newFilters.size()]);
	}

	/**
	 * Puts filters missing from the id cache first, in incoming order, then the known ones in
	 * cached order; cache [A,B] with incoming [C,B,D,A] gives [C,D,A,B].
	 */
	private Filter[] getOrderedFiltersForFilters(Filter[] filters, Context context){
		ArrayList<Filter> cachedFiltersOnCurrentList = new ArrayList<Filter>();
		for (String aFilterId : cachedFilterIdList) {
			Filter cachedFilter = getFilterById(aFilterId, filters);
			if(cachedFilter != null){
				cachedFiltersOnCurrentList.add(cachedFilter);
			}
		}
		
		ArrayList<Filter> filtersToInsert = new ArrayList<Filter>();
		for (Filter aFilter : filters) {
			Filter cachedFilter = getFilterById(aFilter.getId(), cachedFiltersOnCurrentList);
			if(cachedFilter == null){
				filtersToInsert.add(aFilter);
			}
		}
		
		filtersToInsert.addAll(cachedFiltersOnCurrentList);		
		
		Filter[] orderedFilters = filtersToInsert.toArray(new Filter[filtersToInsert.size()]);
		
		saveFilters(orderedFilters);
		
		return orderedFilters;
		
	}
	
	/**
	 * Merges by id: values already cached keep their object and position, unseen ones are
	 * appended, and the list replaces the map entry.
	 */
	private void saveValuesForFilter(Filter aFilter){
		// Save them
		String filterId = aFilter.getId();
		ArrayList<FilterValue> cacheList = cachedFiltersValuesList.get(filterId);
		if(cacheList == null){
			cacheList = new ArrayList<FilterValue>();
		}
		FilterValue[] compareList = aFilter.getValues();
		// insert all the values of aFilter that are not in cacheList
		for (FilterValue aFilterValue : compareList) {
			FilterValue filterValueFound = getFilterValueById(aFilterValue.getId(), cacheList);
			if(filterValueFound == null){
				cacheList.add(aFilterValue);
			}
		}
		cachedFiltersValuesList.put(filterId, cacheList);
	}
	
	/**
	 * cacheList is not null here, because the caller either just saved this filter's values or
	 * found them already cached.
	 */
	private void restoreValuesForFilter(Filter aFilter){
		ArrayList<FilterValue> compareList = new ArrayList<FilterValue>(Arrays.asList(aFilter.getValues()));
		ArrayList<FilterValue> cacheList = cachedFiltersValuesList.get(aFilter.getId());
		
		for (FilterValue aCachedValue : cacheList) {
			int index = compareList.indexOf(aCachedValue);
			// A cached value missing from this search stays listed with 0 results, and since
			// setResults changes the cached object, the zero stays in the cache; matches leave
			// compareList, so only new values are appended.
			if(index == -1){
				// its not contained
				aCachedValue.setResults(0);
			}
			else{
				// remove it
				compareList.remove(index);
			}
		}

		// Append comparelist to cacheList
		ArrayList<FilterValue> newCahceList = new ArrayList<FilterValue>(cacheList);
		newCahceList.addAll(compareList);
		aFilter.setValues(newCahceList.toArray(new FilterValue[newCahceList.size()]));
	}
	
	/**
	 * Only ids before the first known one are prepended; with cache [A,B] and ordered [C,D,A,B]
	 * the loop stops at A, giving [C,D,A,B].
	 */
	private void saveFilters(Filter[] orderedFilters){
		// Insert the new filter ids that come before the first known one.
		ArrayList<String> filtersToInsert = new ArrayList<String>();
		for (Filter aFilter : orderedFilters) {
			String filterId = aFilter.getId();
			if(cachedFilterIdList.contains(filterId)){
				break;
			}
			else{
				filtersToInsert.add(filterId);
			}			
		}

		// append the old list
		filtersToInsert.addAll(cachedFilterIdList);
		cachedFilterIdList = filtersToInsert;		
	}
				
	/**
	 * Each call updates the shared cache, so results depend on the order of earlier calls.
	 */
	public Filter[] filterModifiedAndFiltered(SearchInformation searchInformation, Context context){
		Filter[] filters = searchInformation.getFilters();
		
		// First remove the ones that are hidden
		ArrayList<Filter> blackListedFilters = new ArrayList<Filter>();
		for (Filter aFilter : filters) {
			if(aFilter.getDisplay() == Filter.Display.HIDDEN){
				blackListedFilters.add(aFilter);
			}
		}
		ArrayList<Filter> availableFilters = new ArrayList<Filter>(Arrays.asList(filters));
		availableFilters.removeAll(blackListedFilters);
		
		filters = availableFilters.toArray(new Filter[availableFilters.size()]);
		
		// Remove the ones with the same total counts as results
		filters = getFiltersByRemovingEqualTotalCount(filters, searchInformation.getPaging().getTotal(), context);
		
		return getOrderedFiltersForFilters(filters, context);		
	}

	public CustomPriceFilterValue getCachedPriceFilterValue() {
			
		return cachedPriceFilterValue;		
	}

	public void setCachedPriceFilterValue(CustomPriceFilterValue cachedPriceFilterValue) {
		this.cachedPriceFilterValue = cachedPriceFilterValue;
	}
	
}
