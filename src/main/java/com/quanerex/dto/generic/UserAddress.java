package com.quanerex.dto.generic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An address of the user. The two default flags travel in the JSON as entries of "types", so
 * types is built from the flags and setting types sets the flags.
 */
public class UserAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_DEFAULT_BUYING_ADDRESS = "default_buying_address";
	public static final String TYPE_DEFAULT_SELLING_ADDRESS = "default_selling_address";

	private String id;
	private String userId;
	private String addressLine;
	private String streetName;
	private String streetNumber;
	private String zipCode;
	private String comment;
	private Country country;
	private State state;
	private City city;
	private Municipality municipality;
	private Neighborhood neighborhood;
	private boolean defaultBuyingAddress;
	private boolean defaultSellingAddress;
	private boolean shippingReady;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddressLine() {
		return addressLine;
	}

	public void setAddressLine(String addressLine) {
		this.addressLine = addressLine;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	public Municipality getMunicipality() {
		return municipality;
	}

	public void setMunicipality(Municipality municipality) {
		this.municipality = municipality;
	}

	public Neighborhood getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(Neighborhood neighborhood) {
		this.neighborhood = neighborhood;
	}

	public boolean isDefaultBuyingAddress() {
		return defaultBuyingAddress;
	}

	public void setDefaultBuyingAddress(boolean defaultBuyingAddress) {
		this.defaultBuyingAddress = defaultBuyingAddress;
	}

	public boolean isDefaultSellingAddress() {
		return defaultSellingAddress;
	}

	public void setDefaultSellingAddress(boolean defaultSellingAddress) {
		this.defaultSellingAddress = defaultSellingAddress;
	}

	public boolean isShippingReady() {
		return shippingReady;
	}

	public void setShippingReady(boolean shippingReady) {
		this.shippingReady = shippingReady;
	}

	/**
	 * The default flags as address types, buying first. For example, both flags give
	 * {"default_buying_address", "default_selling_address"}; no flag gives an empty array.
	 */
	public String[] getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		if (defaultBuyingAddress) {
			types.add(TYPE_DEFAULT_BUYING_ADDRESS);
		}
		if (defaultSellingAddress) {
			types.add(TYPE_DEFAULT_SELLING_ADDRESS);
		}
		return types.toArray(new String[types.size()]);
	}

	/**
	 * Sets each default flag to whether its type is listed. Other types are ignored.
	 */
	public void setTypes(String[] types) {
		defaultBuyingAddress = false;
		defaultSellingAddress = false;
		if (types != null) {
			for (String type : types) {
				if (TYPE_DEFAULT_BUYING_ADDRESS.equals(type)) {
					defaultBuyingAddress = true;
				} else if (TYPE_DEFAULT_SELLING_ADDRESS.equals(type)) {
					defaultSellingAddress = true;
				}
			}
		}
	}

	/**
	 * Addresses are equal when their ids are equal (two null ids count as equal), so an address
	 * sent back by the server replaces the one held in the profile.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof UserAddress))
			return false;
		final UserAddress other = (UserAddress) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
