package com.quanerex.dto.generic;

import java.io.Serializable;

/**
 * A currency as listed in the currencies resource: id (such as "ARS"), symbol, description and the
 * number of decimal places prices are shown with.
 */
public class Currency implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String symbol;
	private String description;
	private int decimalPlaces;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

}
