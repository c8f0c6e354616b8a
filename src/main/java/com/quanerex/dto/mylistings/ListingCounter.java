package com.quanerex.dto.mylistings;

import java.io.Serializable;

/**
 * One counter of a listing, such as visits or questions: its id and its value as text.
 */
public class ListingCounter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
