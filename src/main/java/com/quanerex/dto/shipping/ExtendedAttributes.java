package com.quanerex.dto.shipping;

import java.io.Serializable;

/**
 * Extra data of a zip code lookup, used when the zip code has no city object.
 */
public class ExtendedAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cityName;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
