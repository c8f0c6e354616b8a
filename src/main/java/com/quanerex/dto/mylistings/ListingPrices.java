/*
 * Pairs the sale fee and the listing fee of a listing as two ListingPrice values, each null until
 * set.
 */
package com.quanerex.dto.mylistings;

import java.io.Serializable;

public class ListingPrices implements Serializable{
	private ListingPrice saleFee;
	private ListingPrice listingFee;
	public ListingPrice getSaleFee() {
		return saleFee;
	}
	public void setSaleFee(ListingPrice saleFee) {
		this.saleFee = saleFee;
	}
	public ListingPrice getListingFee() {
		return listingFee;
	}
	public void setListingFee(ListingPrice listingFee) {
		this.listingFee = listingFee;
	}
}
