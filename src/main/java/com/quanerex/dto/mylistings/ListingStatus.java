/*
 * Holds a listing's status string and moderation data; ACTIVATING_STATUS is the value
 * Listing.isActivating compares against.
 */
package com.quanerex.dto.mylistings;

import java.io.Serializable;

public class ListingStatus implements Serializable{

	private static final long serialVersionUID = 1L;
    public static final String ACTIVATING_STATUS = "activating";
	private String status;
	private ListingModeration moderation;
	public String getStatus() {
		return status;
	}
	/**
	 * The parameter is named mode, but it sets the status.
	 */
	public void setStatus(String mode) {
		this.status = mode;
	}
	public ListingModeration getModeration() {
		return moderation;
	}
	public void setModeration(ListingModeration moderation) {
		this.moderation = moderation;
	}
}
