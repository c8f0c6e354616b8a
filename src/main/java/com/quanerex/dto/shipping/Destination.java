/*
 * Stores a shipping destination as zip code, city, state, country and extended attributes, and
 * builds display titles from them. Both title methods use the city name first, fall back to the
 * city name in the extended attributes, and return null when no name is available.
 */
package com.quanerex.dto.shipping;

import com.quanerex.dto.generic.City;
import com.quanerex.dto.generic.Country;
import com.quanerex.dto.generic.State;

import java.io.Serializable;

public class Destination implements Serializable {

	private static final long serialVersionUID = 1L;

	private String zipCode;

	private City city;

	private State state;

	private Country country;

	private ExtendedAttributes extendedAttributes;

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public ExtendedAttributes getExtendedAttributes() {
		return extendedAttributes;
	}

	public void setExtendedAttributes(ExtendedAttributes extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	/**
	 * Takes the first non-null name in the order city, extended-attributes city, state, country;
	 * for example, with no city names and a state named Texas, it returns "Texas".
	 */
	public String getDestinationTitle() {
		String destination = null;
		if (city != null && city.getName() != null) {
			destination = city.getName();
		} else if (extendedAttributes != null && extendedAttributes.getCityName() != null) {
			destination = extendedAttributes.getCityName();
		} else if (state != null && state.getName() != null) {
			destination = state.getName();
		} else if (country != null && country.getName() != null) {
			destination = country.getName();
		}
		return destination;
	}

	/**
	 * Appends the state in parentheses after a city, as in "Austin (Texas)"; with no city the
	 * state name alone is used, and the country name only when neither a city nor a state name is
	 * set.
	 */
	public String getFullDestinationTitle() {
		String destination = null;
		if (city != null && city.getName() != null) {
			destination = city.getName();
		} else if (extendedAttributes != null && extendedAttributes.getCityName() != null) {
			destination = extendedAttributes.getCityName();
		}
		
		if (state != null && state.getName() != null) {
			if (destination == null) {
				destination = state.getName();
			} else {
				destination += " (" + state.getName() + ")";
			}
		} 
		if (country != null && country.getName() != null && destination == null)  {
			destination = country.getName();
		}
		return destination;
	}
}
