package com.quanerex.dto.mylistings;

import java.io.Serializable;
import java.util.List;

/**
 * An action offered on a listing (pause, close, relist...). Mode tells whether it can be used
 * now; cause lists the reasons when it cannot.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String mode;
	private List<String> cause;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public List<String> getCause() {
		return cause;
	}

	public void setCause(List<String> cause) {
		this.cause = cause;
	}
}
