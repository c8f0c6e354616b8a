/*
 * Filter that can hold several picked values at once in selectedValues, alongside the single
 * selectedValue it inherits. Selections are kept as an array that add and remove rebuild through a
 * temporary list, using FilterValue equality to match entries. The identifier and display-name
 * methods join the picked values into one string each.
 */
package com.quanerex.dto.generic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultipleValueFilter extends Filter {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -5844580036091371404L;
	
	FilterValue[] selectedValues;
		
	/**
	 * Copies id, type, values and selectedValue from the source filter; name comes through
	 * getName, so a "boolean" source passes its first value's name. displayMode is not copied and
	 * stays null.
	 */
	public MultipleValueFilter(Filter filter) {
		super();
		this.id = filter.getId();
		this.name =  filter.getName();
		this.type = filter.getType();
		this.selectedValue = filter.getSelectedValue();
		this.values = filter.getValues();
		selectedValues = null;
	}
	
	@Override
	public Boolean isMultipleValueFilter() {
		return true;
	}

	public FilterValue[] getSelectedValues() {
		return selectedValues;
	}

	public void setSelectedValues(FilterValue[] selectedValues) {
		this.selectedValues = selectedValues;
	}
	
	/**
	 * Each id is followed by a comma, so ids "a" and "b" give "a,b," with a trailing comma. A null
	 * selectedValues throws.
	 */
	@Override
	public String getSelectedValueIdentifier() {
		StringBuilder sb = new StringBuilder();
		for(FilterValue value : selectedValues){
			sb.append(value.getId());
			sb.append(",");
		}
		return sb.toString();
	}
	
	/**
	 * True when the array exists and is not exactly the one AllFilterValue entry; an empty array
	 * also returns true, since its length is not 1.
	 */
	@Override
	public Boolean hasSelectedValue() {
		return selectedValues != null && 
				(selectedValues.length != 1 || 
						!AllFilterValue.getInstance().equals(selectedValues[0]));
	}
	
	/**
	 * Names "Red" and "Blue" give "Red, Blue, "; trim removes the last space and removeLastChar
	 * the last comma, leaving "Red, Blue". An empty array gives "". A null array throws.
	 */
	public String getSelectedValuesName(){
		StringBuilder sb = new StringBuilder();
		for(FilterValue value : selectedValues){
			sb.append(value.getName());
			sb.append(", ");
		}
		return removeLastChar(sb.toString().trim());
	}
	
	private String removeLastChar(String str) {
	    if (str == null || str.length() == 0) { 
	    	return str; 
	    }
	    return str.substring(0, str.length() - 1);
	} 
	
	/**
	 * Skips a value already present by equals, so adding the same value twice keeps one copy.
	 * Starts from an empty list when nothing is selected yet.
	 */
	public void addSelectedValue(FilterValue filterValue){
		List<FilterValue> valuesList = new ArrayList<FilterValue>();
		if(getSelectedValues() != null){
			valuesList.addAll(Arrays.asList(getSelectedValues()));
		}
		if(!valuesList.contains(filterValue)){
			valuesList.add(filterValue);
		}
		
		FilterValue[] values = valuesList.toArray(new FilterValue[valuesList.size()]);
		setSelectedValues(values);
	
	}
	
	/**
	 * Removes only the first equal entry. When nothing was selected, selectedValues becomes an
	 * empty array instead of staying null.
	 */
	public void removeSelectedValue(FilterValue filterValue){
		List<FilterValue> valuesList = new ArrayList<FilterValue>();
		if(getSelectedValues() != null){
			valuesList.addAll(Arrays.asList(getSelectedValues()));
			valuesList.remove(filterValue);
		}
		
		FilterValue[] values = valuesList.toArray(new FilterValue[valuesList.size()]);
		setSelectedValues(values);	
	}
	
	public boolean isValueSelected(FilterValue filterValue){
		FilterValue[] selectedValues = getSelectedValues();
		if(selectedValues != null){
			List<FilterValue> valuesList = Arrays.asList(selectedValues);
			return valuesList.contains(filterValue);
		}else {
			return false;
		}
	}
}
