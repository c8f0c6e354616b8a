/*
 * Records that an item was bookmarked and when, either at construction time or from a given date.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;
import java.util.Calendar;

public class Bookmark implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemId;   // item id
	private Calendar bookmarkedDate; // bookmark date
		
	/**
	 * Leaves both fields null.
	 */
	public Bookmark() {
	}

	/**
	 * Stamps the current time using the default time zone and locale.
	 */
	public Bookmark(String itemId) {
		this.itemId = itemId;
		this.bookmarkedDate = Calendar.getInstance();
	}

	public Bookmark(String itemId, Calendar bookmarkedDate) {
		this.itemId = itemId;
		this.bookmarkedDate = bookmarkedDate;
	}

	public Calendar getBookmarkedDate() {
		return bookmarkedDate;
	}

	public void setBookmarkedDate(Calendar bookmarkedDate) {
		this.bookmarkedDate = bookmarkedDate;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
