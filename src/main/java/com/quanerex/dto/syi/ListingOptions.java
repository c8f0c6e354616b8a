/*
 * Pairs two listing-type arrays: the full set and a separate set named as not available for
 * credit. Both stay null until set and are returned as the same array references.
 */
package com.quanerex.dto.syi;

import java.io.Serializable;

public class ListingOptions implements Serializable {

	private ListingType[] listingTypes;
	private ListingType[] listingTypesNotAvailableForCredit;

	public ListingType[] getListingTypes() {
		return listingTypes;
	}

	public void setListingTypes(ListingType[] listingTypes) {
		this.listingTypes = listingTypes;
	}

	public ListingType[] getListingTypesNotAvailableForCredit() {
		return listingTypesNotAvailableForCredit;
	}

	public void setListingTypesNotAvailableForCredit(ListingType[] listingTypesNotAvailableForCredit) {
		this.listingTypesNotAvailableForCredit = listingTypesNotAvailableForCredit;
	}
}
