/*
 * Holds one listed item with its status, information, fields, counters, row and detail actions and
 * payment sections, each set by its setter and returned as stored. Two helpers derive values:
 * getPriceString formats the item's price or falls back to an undefined price text, and
 * isActivating checks the status against the activating value.
 */
package com.quanerex.dto.mylistings;

import com.quanerex.dto.item.Item;
import com.quanerex.services.CurrenciesService;
import com.quanerex.util.ItemUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Listing wraps a listed item with its status, sections and actions.
 *
 */
public class Listing implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Item item;
	private ListingStatus listingStatus;
	private ListingInformationSection listingInformationSection;
	private ArrayList<ListingItemField> itemsFieldsSection;
	private ArrayList<ListingCounter> countersSection;
	private ArrayList<Action> rowActions;
	private ArrayList<Action> detailActions;
	private PaymentInformationSection paymentInformationSection;
	
	public Item getItem() {
		return item;
	}
	public void setItem(Item item) {
		this.item = item;
	}
	public ListingStatus getListingStatus() {
		return listingStatus;
	}
	public void setListingStatus(ListingStatus listingStatus) {
		this.listingStatus = listingStatus;
	}
	public ListingInformationSection getListingInformationSection() {
		return listingInformationSection;
	}
	public void setListingInformationSection(
			ListingInformationSection listingInformationSection) {
		this.listingInformationSection = listingInformationSection;
	}
	public ArrayList<ListingItemField> getItemsFieldsSection() {
		return itemsFieldsSection;
	}
	public void setItemsFieldsSection(ArrayList<ListingItemField> itemsFieldsSection) {
		this.itemsFieldsSection = itemsFieldsSection;
	}
	public ArrayList<ListingCounter> getCountersSection() {
		return countersSection;
	}
	public void setCountersSection(ArrayList<ListingCounter> countersSection) {
		this.countersSection = countersSection;
	}
	public ArrayList<Action> getRowActions() {
		return rowActions;
	}
	public void setRowActions(ArrayList<Action> rowActions) {
		this.rowActions = rowActions;
	}
	public ArrayList<Action> getDetailActions() {
		return detailActions;
	}
	public void setDetailActions(ArrayList<Action> detailActions) {
		this.detailActions = detailActions;
	}
	
	public static String getPriceString(Listing listing) {
		
		// A null listing, item or price all yield ItemUtils.getUndefinedPrice(null), so callers
		// need no null checks of their own.
		if (listing == null || listing.getItem() == null || listing.getItem().getPrice() == null) {
			return ItemUtils.getUndefinedPrice(null);
		}
		
		// Past the guard the price is non-null, so formatting is done by
		// CurrenciesService.formatPrice on the whole item.
		return listing.getItem().getPrice() == null ? ItemUtils.getUndefinedPrice(listing.getItem()) : CurrenciesService.formatPrice(listing.getItem());
	}
	
	public boolean isActivating() {
		// listingStatus must be set or this throws. Calling equals on the constant makes a null
		// status string give false instead.
		return ListingStatus.ACTIVATING_STATUS.equals(listingStatus.getStatus());
	}
	public PaymentInformationSection getPaymentInformationSection() {
		return paymentInformationSection;
	}
	public void setPaymentInformationSection(PaymentInformationSection paymentInformationSection) {
		this.paymentInformationSection = paymentInformationSection;
	}
}
