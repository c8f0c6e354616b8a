package com.quanerex.dto.syi;

import java.io.Serializable;

/**
 * Display data of a listing type. Cause names the alternative relist flow, if any.
 */
public class ListingTypeDisplay implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cause;

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}
}
