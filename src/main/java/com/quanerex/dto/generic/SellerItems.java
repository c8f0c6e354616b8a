/*
 * Carries a seller's items and a flag saying whether the server holds more. thereAreSellerItems is
 * true only for a non-null, non-empty array.
 */
package com.quanerex.dto.generic;

import com.quanerex.dto.item.Item;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class SellerItems implements Serializable {
	private Item[] items;
	private boolean thereAreMore;
	

	public Item[] getItems() {
		return items;
	}
	
	public boolean thereAreSellerItems() {
		return ArrayUtils.isNotEmpty(this.items);
	}
	
	public void setItems(Item[] items) {
		this.items = items;
	}
	
	/**
	 * Returns the same flag as isThereAreMore.
	 */
	public boolean thereAreMoreItemsOnTheServer() {
		return this.thereAreMore;
	}

	public boolean isThereAreMore() {
		return thereAreMore;
	}

	public void setThereAreMore(boolean thereAreMore) {
		this.thereAreMore = thereAreMore;
	}
	
	
	
}
