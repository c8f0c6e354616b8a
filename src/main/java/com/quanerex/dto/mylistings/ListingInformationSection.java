/*
 * Carries the display data for a listing's information section: a path string, the listing time,
 * two flags and the listing type name, stored and returned as given.
 */
package com.quanerex.dto.mylistings;

import java.io.Serializable;

/**
 * This object is used to show information about the listing time, type, etc
 *
 */
public class ListingInformationSection implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String pathToRoot;
	private ListingTime listingTime;
	/**
	 * These flags are primitive booleans, so they read false when never set, while the object
	 * fields read null.
	 */
	private boolean mercadoenvios;
	private boolean mercadopago;
	private String listingTypeName;
	
	public String getPathToRoot() {
		return pathToRoot;
	}
	public void setPathToRoot(String pathToRoot) {
		this.pathToRoot = pathToRoot;
	}
	public ListingTime getListingTime() {
		return listingTime;
	}
	public void setListingTime(ListingTime listingTime) {
		this.listingTime = listingTime;
	}
	public boolean isMercadoenvios() {
		return mercadoenvios;
	}
	public void setMercadoenvios(boolean mercadoenvios) {
		this.mercadoenvios = mercadoenvios;
	}
	public boolean isMercadopago() {
		return mercadopago;
	}
	public void setMercadopago(boolean mercadopago) {
		this.mercadopago = mercadopago;
	}
	public String getListingTypeName() {
		return listingTypeName;
	}
	public void setListingTypeName(String listingTypeName) {
		this.listingTypeName = listingTypeName;
	}
}
