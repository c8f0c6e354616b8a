/*
 * Holds an item's place as plain fields with no checks, and each setter stores the reference it is
 * given. A Location that is shared by two holders therefore changes for both of them. Latitude and
 * longitude are primitive doubles, so they start at 0 and are never null. Under the NON_NULL rule
 * they are always written, even when no coordinates were set.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Where an item is: address line, coordinates and the country, state, city, neighborhood and
 * subneighborhood it belongs to. Null parts are left out of the JSON sent with a listing.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Location implements Serializable {

	/**
	 * Changing this value makes previously serialized locations fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String addressLine;
	/**
	 * Stays 0 until set, which cannot be told apart from a real coordinate of 0.
	 */
	private double latitude;
	private double longitude;
	private Country country;
	private State state;
	private City city;
	/**
	 * Both neighborhood levels use the Neighborhood type, so each holds an id and a name.
	 */
	private Neighborhood neighborhood;
	private Neighborhood subneighborhood;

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

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public Neighborhood getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(Neighborhood neighborhood) {
		this.neighborhood = neighborhood;
	}

	public Neighborhood getSubneighborhood() {
		return subneighborhood;
	}

	public void setSubneighborhood(Neighborhood subneighborhood) {
		this.subneighborhood = subneighborhood;
	}

}
