package com.quanerex.dto.mylistings;

import java.io.Serializable;

/**
 * Moderation state of a listing: title is a key such as "payment_required", description the text
 * to show.
 */
public class ListingModeration implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
