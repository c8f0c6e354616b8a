/*
 * Keeps a cached three-level location tree built from search responses: one state filter, a city
 * filter for each state value id and a multiple-choice neighborhood filter for each city value id.
 * update() merges each response's filters into these maps and flattens them into a list of
 * LocationFilter rows, read by position through getCount() and getItem(). Each row's isSelected()
 * and toogleSelection() read and change selections held in the shared maps, so toggling one row
 * changes what other rows report. getSearchInformation() writes the chosen state, city and
 * neighborhood filters back into the last stored SearchInformation, and getValues() sums up the
 * choice as text.
 */
package com.quanerex.business.search;

import android.text.TextUtils;

import com.quanerex.dto.generic.AllFilterValue;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.MultipleValueFilter;
import com.quanerex.dto.generic.SearchInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class LocationFilterManager 
{
	private static LocationFilterManager sharedInstance = new LocationFilterManager();
	
	/**
	 * Last SearchInformation passed to update(); getValues() treats null as "nothing cached yet"
	 * and getSearchInformation() rewrites its filters.
	 */
	private SearchInformation mSearchInformation;
	/**
	 * Set from the first state filter seen and kept across updates; later updates only copy their
	 * selected value onto it.
	 */
	private Filter mStateFilter;
	/**
	 * Keyed by state value id, so each state keeps its own city list after the user moves to
	 * another state.
	 */
	private HashMap<String, Filter> mCityMap;
	/**
	 * Keyed by city value id; each value holds the neighborhoods of that city and the
	 * neighborhoods selected in it.
	 */
	private HashMap<String, MultipleValueFilter> mNeighborhoodMap;
	
	/**
	 * Flattened rows rebuilt at the end of every update(); positions passed to getItem() index
	 * into this list.
	 */
	private ArrayList<LocationFilter> cachedFilterValues;
	
	/**
	 * The maps and list are emptied in place rather than replaced, so the manager stays usable and
	 * needs a new update() before getItem() returns rows again.
	 */
	public void clearCache()
	{
		mSearchInformation = null;
		mStateFilter = null;
		mCityMap.clear();
		mNeighborhoodMap.clear();
		cachedFilterValues.clear();
	}
	
	public static LocationFilterManager getInstance() 
	{
		return sharedInstance;
	}
	
	public LocationFilterManager()
	{
		mCityMap = new HashMap<String, Filter>();
		mNeighborhoodMap = new HashMap<String, MultipleValueFilter>();
		cachedFilterValues = new ArrayList<LocationFilter>();
	}
	
	/**
	 * Looks up the cities of the currently selected state; returns null when that state's cities
	 * were never cached.
	 */
	private Filter getSelectedCityFilter()
	{
		FilterValue stateValue = mStateFilter.getSelectedValue();
		return mCityMap.get(stateValue.getId());
	}
	
	/**
	 * Walks the tree depth first, so each state is followed by its cities and each city by its
	 * neighborhoods. Example: state S with cities C1 and C2, where C1 has neighborhoods N1 and N2,
	 * gives [S, C1, N1, N2, C2]. The parent value stored in each row is what toogleSelection()
	 * later uses to find the row's ancestors.
	 */
	private ArrayList<LocationFilter> getLocationFilterList()
	{
		ArrayList<LocationFilter> cache = new ArrayList<LocationFilter>();
		
		for(FilterValue stateValue: mStateFilter.getValues())
		{
			cache.add(new LocationFilter(null /*no parent*/, mStateFilter, stateValue));
			Filter cityFilter = mCityMap.get(stateValue.getId());
			if (cityFilter != null) {
				for(FilterValue cityValue: cityFilter.getValues())
				{
					cache.add(new LocationFilter(stateValue /*parent state*/, cityFilter, cityValue));
					Filter nbhdFilter = mNeighborhoodMap.get(cityValue.getId());
					if (nbhdFilter != null) {
						for(FilterValue nbhdValue: nbhdFilter.getValues())
						{
							cache.add(new LocationFilter(cityValue /*parent city*/, nbhdFilter, nbhdValue));
						}
					}				
				}
			}
		}
		return cache;
	}
	
	/**
	 * Changes the given filter in place and returns it; List.remove uses equals, so only the first
	 * entry equal to the AllFilterValue instance is dropped.
	 */
	private Filter getFilterRemovingAllValue(Filter filter)
	{
		FilterValue[] filterValues = filter.getValues();
		if (filterValues != null) {
			ArrayList<FilterValue> valueList = new ArrayList<FilterValue>(Arrays.asList(filterValues));
			valueList.remove(AllFilterValue.getInstance());
			filter.setValues(valueList.toArray(new FilterValue[valueList.size()]));
		}
		return filter;
	}
	
	/**
	 * Caches the state, city and neighborhood filters of the given search information
	 * and rebuilds the list of location filters.
	 *
	 * @param searchInformation
	 */
	public void update(SearchInformation searchInformation)
	{
		// Filters are read in array order, and city and neighborhood handling reads the state and
		// city selections set by earlier entries, so the state filter must come before the city
		// filter and the city filter before the neighborhood filter.
		mSearchInformation = searchInformation;
		
		Filter[] availableFilters = searchInformation.getFilters();
		for(Filter filter: availableFilters)
		{
			if (filter.isStateFilter()) {
				if (mStateFilter == null)
					mStateFilter = filter;
				
				mStateFilter.setSelectedValue(filter.getSelectedValue());
			}
			else if(filter.isCityFilter()) {
				FilterValue stateValue = mStateFilter.getSelectedValue();
				String valueId = stateValue.getId();
				if(!mCityMap.containsKey(valueId))
				{
					// Only the first city filter seen for a state is stored; later ones for the
					// same state only update the stored filter's selection.
					mCityMap.put(valueId, getFilterRemovingAllValue(filter));	
				}
				Filter cityFilter = mCityMap.get(valueId);
				cityFilter.setSelectedValue(filter.getSelectedValue());
			}
			else if (filter.isNeighborhoodFilter()) {
				FilterValue cityValue = getSelectedCityFilter().getSelectedValue();
				String valueId = cityValue.getId();
				if (!mNeighborhoodMap.containsKey(valueId)) {
					// The cast needs the neighborhood filter to be a MultipleValueFilter, which
					// FilterParser.parseFilter produces for neighborhood filters. An existing
					// entry is left untouched, so its selections survive a new response.
					MultipleValueFilter nbhdFilter = (MultipleValueFilter)getFilterRemovingAllValue(filter);
					
					mNeighborhoodMap.put(valueId, nbhdFilter);
				}
			}
		}
		
		cachedFilterValues = getLocationFilterList();
	}
	
	public SearchInformation getSearchInformation()
	{
		// Drops every location filter from the stored list and appends the cached ones at the end,
		// so location filters move behind all other filters in the returned array.
		ArrayList<Filter> filterList = new ArrayList<Filter>(Arrays.asList(mSearchInformation.getFilters()));
		
		Iterator<Filter> iter = filterList.iterator();
		while(iter.hasNext()) {
			Filter filter = iter.next();
			if (filter.isStateFilter() || filter.isCityFilter() || filter.isNeighborhoodFilter()){
				iter.remove();
			}
		}
		
		filterList.add(mStateFilter);
		
		// The city filter is added only when the selected state has cached cities, and the
		// neighborhood filter only when the selected city has cached neighborhoods.
		Filter cityFilter = getSelectedCityFilter();
		if (cityFilter != null)
		{
			filterList.add(cityFilter);
			
			FilterValue cityValue = cityFilter.getSelectedValue();
			MultipleValueFilter nbhdFilter = mNeighborhoodMap.get(cityValue.getId());
			if (nbhdFilter != null) {
				filterList.add(nbhdFilter);
			}
		}
		
		Filter[] filters = filterList.toArray(new Filter[filterList.size()]);
		// Changes and returns the same stored object instead of a copy.
		mSearchInformation.setFilters(filters);
		return mSearchInformation;
	}
	
	public int getCount() {
		return cachedFilterValues.size();
	}
	
	public LocationFilter getItem(int position) {
		return cachedFilterValues.get(position);
	}

	/**
	 * Fetches the name of the most specific selected location.
	 * @return String with the selected state or city name, or a comma delimited list of selected neighborhoods.
	 */
	public String getValues() {
		// Example: with state SP selected and its city set to All, the result is SP's name; with
		// city C selected and neighborhoods N1 and N2 selected, it is "N1, N2".
		String values = "";
		if (mSearchInformation != null) {
			FilterValue stateValue = mStateFilter.getSelectedValue();
			if (stateValue != null) {
				values = stateValue.getName();
				Filter cityFilter = mCityMap.get(stateValue.getId());
				if (cityFilter != null) {
					FilterValue cityValue = cityFilter.getSelectedValue();
					if (cityValue != null && !cityValue.equals(AllFilterValue.getInstance())) {
						values = cityValue.getName();
						MultipleValueFilter nbhdFilter = mNeighborhoodMap.get(cityValue.getId());
						if (nbhdFilter != null) {
							FilterValue[] nbhdValues = nbhdFilter.getSelectedValues();
							if (nbhdValues != null) {
								// Only the first selected neighborhood is checked for All;
								// toogleSelection() keeps All from being mixed with real
								// neighborhoods, so the first entry is enough.
								boolean areAllSelected = (nbhdValues[0] == AllFilterValue.getInstance());
								if (!areAllSelected) {
									ArrayList<String> valueList = new ArrayList<>();
									for(FilterValue filterValue: nbhdValues) {
										valueList.add(filterValue.getName());
									}

									values = TextUtils.join(", ", valueList);
								}
							}
						}
					}
				}
			}
		} else {
			// Before any update(), the name of the All value is shown.
			values = AllFilterValue.getInstance().getName();
		}

		return values;
	}
	
	/**
	 * Inner, non-static class: each row reads and writes the enclosing manager's state filter and
	 * maps, so rows stop matching the maps after clearCache() or the next update().
	 */
	public class LocationFilter
	{		
		private int mDepth;
		private int calculateDepthMultiplier(Filter filter)
		{
			// Depth is 0 for states, 1 for cities and 2 for neighborhoods; any other filter also
			// gets 0.
			if (filter.isCityFilter()) return 1;
			if (filter.isNeighborhoodFilter()) return 2;
			return 0;
		}
		
		private FilterValue  mParentValue;
		private Filter 		 mFilter;
		private FilterValue  mFilterValue;
		
		private void clearSelectionsFromCurrentDepth()
		{
			// Choosing a state resets every cached city to All and clears all neighborhood
			// selections, so nothing stays selected under another state.
			if (mDepth == 0) {
				for (String cityKey: mCityMap.keySet()) {
					mCityMap.get(cityKey).setSelectedValue(AllFilterValue.getInstance());
				}
				
				for (MultipleValueFilter neighborhoodFilter: mNeighborhoodMap.values()) {
					neighborhoodFilter.setSelectedValues(null);
				}
			}
			else if (mDepth == 1) {
				// At city depth only neighborhood filters are reset; city selections are left to
				// the caller.
				for (String nbhdKey: mNeighborhoodMap.keySet()) {
					if (!nbhdKey.equals(mFilter.getId())) {
						MultipleValueFilter nbhdFilter = mNeighborhoodMap.get(nbhdKey);
						nbhdFilter.setSelectedValues(null);
					}
				}
			}
			else if (mDepth == 2) {
				// Choosing a neighborhood clears the neighborhood selections of every city other
				// than this row's parent, so selected neighborhoods always belong to a single
				// city.
				for (Filter cityFilter: mCityMap.values()) {
					for(FilterValue cityValue: cityFilter.getValues()) {
						if (!cityValue.equals(mParentValue)) {
							MultipleValueFilter nbhdFilterFromCity = mNeighborhoodMap.get(cityValue.getId());
							if (nbhdFilterFromCity != null) {
								nbhdFilterFromCity.setSelectedValues(null);
							}
						}
					}
				}
			}
		}
		
		public LocationFilter(FilterValue  parentValue,
							  Filter 	   filter,
							  FilterValue  filterValue)
		{
			mParentValue = parentValue;
			mFilter = filter;
			mFilterValue = filterValue;
			mDepth = calculateDepthMultiplier(filter);
		}
		
		public FilterValue getFilterValue()
		{
			return mFilterValue;
		}
		
		public int getDepth()
		{
			return mDepth;
		}
		
		/**
		 * 
		 * @return true if the sub filters of the selected value are not cached yet and should be requested
		 */
		public boolean shouldRequestSubfilters()
		{
			// Neighborhood rows and All rows never need more data, since neighborhoods have no
			// children. The check uses the filter's current selected value, not this row's value,
			// so it is meant to be called after toogleSelection().
			boolean shouldRequestDepthAllow = (mDepth != 2) && !(mFilterValue instanceof AllFilterValue);
			
			boolean shouldRequestValuesAllow = false;
			if (shouldRequestDepthAllow) {
				FilterValue selectedValue = mFilter.getSelectedValue();
				if (selectedValue != null && !(selectedValue instanceof AllFilterValue)) {
					switch (mDepth) {
						case  0:
							// For a state, children are cities keyed by state value id; for a
							// city, children are neighborhoods keyed by city value id.
							shouldRequestValuesAllow = !mCityMap.containsKey(selectedValue.getId());
							break;
						default:
							shouldRequestValuesAllow = !mNeighborhoodMap.containsKey(selectedValue.getId());
							break;
					}
				}
			}
			
			return shouldRequestValuesAllow;
		}
		
		public boolean isSelected()
		{
			boolean isSelected = false;
			// A state row counts as selected only while no city below it is narrowed: its city
			// filter is missing, has no selection or is set to All.
			if (mFilter.isStateFilter()) {
				FilterValue selectedValue = mFilter.getSelectedValue();
				if (mFilterValue.equals(selectedValue)) {
					Filter cityFilter = mCityMap.get(mFilterValue.getId());
					if (cityFilter != null) {
						FilterValue cityValue = cityFilter.getSelectedValue();
						if (cityValue != null) {
						isSelected = (cityValue.equals(AllFilterValue.getInstance())) ? true : false;
						}
						else { isSelected = true; }
					}
					else { isSelected = true; }
				}
			}
			else if (mFilter.isCityFilter()) {
				// A city row counts as selected when it is the chosen city and no neighborhood is
				// narrowed: no neighborhood filter, no selection, or a selection containing All.
				FilterValue selectedValue = mFilter.getSelectedValue();
				if (mFilterValue.equals(selectedValue)) {
					MultipleValueFilter nbhdFilterFromCity = mNeighborhoodMap.get(mFilterValue.getId());
					if (nbhdFilterFromCity != null) {
						FilterValue[] selectedNbhds = nbhdFilterFromCity.getSelectedValues();
						if (selectedNbhds != null) {
							ArrayList<FilterValue> selectedNbhdsList = new ArrayList<FilterValue>(Arrays.asList(selectedNbhds));

							isSelected = selectedNbhdsList.contains(AllFilterValue.getInstance()) ? true : false;
						}
						else { isSelected = true; }
					}
					else { isSelected = true; }
				}
			}
			else if(mFilter.isNeighborhoodFilter()) {
				MultipleValueFilter nbhdFilterFromCity = (MultipleValueFilter)mFilter;
				FilterValue[] selectedNbhds = nbhdFilterFromCity.getSelectedValues();
				if (selectedNbhds != null) {
					ArrayList<FilterValue> selectedNbhdsList = new ArrayList<FilterValue>(Arrays.asList(selectedNbhds));
					
					isSelected = selectedNbhdsList.contains(mFilterValue) ? true : false;
				}
			}
			return isSelected;
		}
		
		public void toogleSelection()
		{
			if (mFilter.isStateFilter()) {
				// Deeper selections are cleared before toggling, so selecting a state again or
				// picking another one always starts with city All and no neighborhoods.
				clearSelectionsFromCurrentDepth();
				
				FilterValue selectedValue = mFilter.getSelectedValue();
				if (mFilterValue.equals(selectedValue))
					mFilter.setSelectedValue(AllFilterValue.getInstance());
				else
					mFilter.setSelectedValue(mFilterValue);
			}
			else if (mFilter.isCityFilter()) {
				// Recorded before clearSelectionsFromCurrentDepth(), which may reset the
				// selections this check reads.
				boolean didSelectNeighborhoods = false;
				MultipleValueFilter nbhdFilterFromCity = mNeighborhoodMap.get(mFilterValue.getId());
				if (nbhdFilterFromCity != null && nbhdFilterFromCity.getSelectedValues() != null)
					didSelectNeighborhoods = true;
				
				clearSelectionsFromCurrentDepth();
				
				// Selecting a city also selects its parent state, so the chain stays consistent.
				mStateFilter.setSelectedValue(mParentValue);
				
				FilterValue selectedValue = mFilter.getSelectedValue();
				// Tapping the current city deselects it to All only when it had no neighborhood
				// selection; otherwise the tap keeps the city and drops the neighborhood
				// narrowing.
				if (mFilterValue.equals(selectedValue) && !didSelectNeighborhoods)
					mFilter.setSelectedValue(AllFilterValue.getInstance());
				else
					mFilter.setSelectedValue(mFilterValue);
			}
			else if(mFilter.isNeighborhoodFilter()) {
				clearSelectionsFromCurrentDepth();

                // Marks the parent state and city of this neighborhood as selected
                boolean valueFound = false;
                // The neighborhood row stores only its parent city, so the parent state is found
                // by scanning each state's cached cities for that city value.
                for (FilterValue stateValue: mStateFilter.getValues()) {
                    Filter cityFilter = mCityMap.get(stateValue.getId());
                    if (cityFilter != null) {
                        FilterValue[] cityFilterValues = cityFilter.getValues();
                        for(FilterValue cityValue: cityFilterValues) {
                            if (cityValue.equals(mParentValue)) {
                                mStateFilter.setSelectedValue(stateValue);
                                cityFilter.setSelectedValue(cityValue);
                                valueFound = true;
                                break;
                            }
                        }
                        if (valueFound) break;
                    }
                }

                MultipleValueFilter multipleValueFilter = (MultipleValueFilter)mFilter;
                
                // Removing the last selected neighborhood puts All back, so the selection is never
                // left empty.
                if (multipleValueFilter.isValueSelected(mFilterValue)) {
                	multipleValueFilter.removeSelectedValue(mFilterValue);

                	FilterValue[] selectedValues = multipleValueFilter.getSelectedValues();
                	if (selectedValues.length == 0)
                		multipleValueFilter.setSelectedValues(new FilterValue[]{AllFilterValue.getInstance()});
                }
                else {
                	// Adding a real neighborhood first removes All, so All and real neighborhoods
                	// are never selected together.
                	FilterValue[] selectedValues = multipleValueFilter.getSelectedValues();
                	if (selectedValues != null) {
	            		ArrayList<FilterValue> selectedValuesList = new ArrayList<FilterValue>(Arrays.asList(selectedValues));
	                	if (selectedValuesList.contains(AllFilterValue.getInstance())) {
	                		selectedValuesList.remove(AllFilterValue.getInstance());
	                		multipleValueFilter.setSelectedValues(selectedValuesList.toArray(new FilterValue[selectedValuesList.size()]));
	                	}
                	}
                	
                	multipleValueFilter.addSelectedValue(mFilterValue);
                }
			}
		}
	}
}
