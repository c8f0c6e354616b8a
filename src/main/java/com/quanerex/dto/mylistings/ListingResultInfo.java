/*
 * Returns a single Listing together with the StatusCounters of available statuses as one
 * serializable result; both are null until set.
 */
package com.quanerex.dto.mylistings;

import java.io.Serializable;

public class ListingResultInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Listing listedItem;
	private StatusCounters availableStatuses;
	
	public Listing getListedItem() {
		return listedItem;
	}
	public void setListedItem(Listing listedItem) {
		this.listedItem = listedItem;
	}
	public StatusCounters getAvailableStatuses() {
		return availableStatuses;
	}
	public void setAvailableStatuses(StatusCounters availableStatuses) {
		this.availableStatuses = availableStatuses;
	}
}
