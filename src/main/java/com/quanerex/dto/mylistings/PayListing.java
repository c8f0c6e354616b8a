package com.quanerex.dto.mylistings;

import java.io.Serializable;

/**
 * Body of a listing payment request. Origin tells where the payment started, such as
 * "pending_listing_pay" or "relist_pay".
 */
public class PayListing implements Serializable {

	private static final long serialVersionUID = 1L;

	private String origin;

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
