/*
 * Pairs the offered sort values with the selected one. Both fields are package-private and start
 * null until set.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;

public class Sort implements Serializable {

	private static final long serialVersionUID = 1L;

	SortValue values [];

	SortValue selectedValue;

	public SortValue[] getValues() {
		return values;
	}

	public void setValues(SortValue[] values) {
		this.values = values;
	}

	public SortValue getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(SortValue selectedValue) {
		this.selectedValue = selectedValue;
	}

}
