package com.quanerex.dto.mylistings;

import java.io.Serializable;

/**
 * A message for the seller shown above the listings: a title and the reason.
 */
public class UserMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String reason;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
