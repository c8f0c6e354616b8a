package com.quanerex.dto.syi.classifieds;

import java.io.Serializable;

/**
 * An address found by geocoding the typed street and city, one of the choices offered to place a
 * classified on the map.
 */
public class AddressLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addressLine;
	private double latitude;
	private double longitude;
	private boolean selected;

	public String getAddressLine() {
		return addressLine;
	}

	public void setAddressLine(String addressLine) {
		this.addressLine = addressLine;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
