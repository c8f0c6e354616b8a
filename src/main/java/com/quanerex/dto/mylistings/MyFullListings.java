/*
 * Pairs a UserMessage with a page of MyListings; both fields are package-private and null until
 * set.
 */
package com.quanerex.dto.mylistings;

import java.io.Serializable;

public class MyFullListings implements Serializable {

	UserMessage userMessage;
	MyListings listings;
	
	public UserMessage getUserMessage() {
		return userMessage;
	}
	
	public void setUserMessage(UserMessage userMessage) {
		this.userMessage = userMessage;
	}
	
	public MyListings getListings() {
		return listings;
	}
	
	public void setListings(MyListings listings) {
		this.listings = listings;
	}
	
}
