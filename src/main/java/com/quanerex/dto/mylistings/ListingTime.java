package com.quanerex.dto.mylistings;

import java.io.Serializable;

/**
 * Time information of a listing: type names the kind of time (it picks the text resource), value
 * and unit give the amount, such as 3 "days".
 */
public class ListingTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String unit;
	private Integer value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
