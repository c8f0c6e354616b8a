/*
 * Holds one item-listing session: the chosen listing options, the category search result, the
 * seller, the category's attributes, the item being built, its photos, and flags for terms
 * acceptance, opt-in and modify flow. The constructor and clearSession both seed the item with the
 * configured default currency, buying mode "buy_it_now" and quantity 1, so a reset session starts
 * out like a fresh one.
 */
package com.quanerex.dto.syi;

import com.quanerex.dto.user.User;
import com.quanerex.services.CountryConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class List implements Serializable {

	private ListingOptions listingOptions;
	private CategoriesSearch categoriesSearch;
	private User seller;
	private Attributes mItemAttributes;
	private boolean termAndConditionsAccepted = false;
    private boolean recentOptIn = false;
    private boolean isOnModifyFlow = false;

    private ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
	/**
	 * Boxed so it stays null until setShouldShowOptin is called; clearSession does not reset it.
	 */
	private Boolean shouldShowOptin = null;
	protected ItemToList itemToList = new ItemToList();

	public List() {
		itemToList.setCurrencyId(CountryConfig.getInstance().getDefaultCurrencyId());
		itemToList.setBuyingMode("buy_it_now");
		itemToList.setAvailableQuantity(1);
	}

	/**
	 * Resets the listing fields for a new item. The seller, shouldShowOptin and isOnModifyFlow
	 * keep their values. The photo list is emptied in place, so any holder of that same list also
	 * sees it cleared.
	 */
	public void clearSession() {
        listingOptions = null;
        itemToList = null;
        categoriesSearch = null;
        mItemAttributes = null;
        recentOptIn = false;
        termAndConditionsAccepted = false;
        if(photoList != null)
        	photoList.clear();
		
        itemToList = new ItemToList();
        itemToList.setCurrencyId(CountryConfig.getInstance().getDefaultCurrencyId());
        itemToList.setBuyingMode("buy_it_now");
        itemToList.setAvailableQuantity(1);
	}
	
	public ListingOptions getListingOptions() {
		return listingOptions;
	}

	public void setListingOptions(ListingOptions listingOptions) {
		this.listingOptions = listingOptions;
	}

	public ItemToList getItemToList() {
		return itemToList;
	}

	public void setItemToList(ItemToList itemToList) {
		this.itemToList = itemToList;
	}

	public CategoriesSearch getCategoriesSearch() {
		return categoriesSearch;
	}

	public void setCategoriesSearch(CategoriesSearch categoriesSearch) {
		this.categoriesSearch = categoriesSearch;
	}

	public boolean isTermAndConditionsAccepted() {
		return termAndConditionsAccepted;
	}

	public void setTermAndConditionsAccepted(boolean termAndConditionsAccepted) {
		this.termAndConditionsAccepted = termAndConditionsAccepted;
	}

	public User getSeller() {
		return seller;
	}

	public void setSeller(User seller) {
		this.seller = seller;
	}

	public Attributes getItemAttributes() {
		return mItemAttributes;
	}

	public void setItemAttributes(Attributes mItemAttributes) {
		this.mItemAttributes = mItemAttributes;
	}

	public boolean isRecentOptIn() {
		return recentOptIn;
	}

	public void setRecentOptIn(boolean recentOptIn) {
		this.recentOptIn = recentOptIn;
	}

	public void setShouldShowOptin(Boolean should) {
		shouldShowOptin = should;
	}

	public Boolean shouldShowOptin() {
		return shouldShowOptin;
	}

	/**
	 * True only when a category search and a seller are both present, the detected leaf's settings
	 * flag the category, and the seller's list status asks for the check. The && chain stops at
	 * the first false, but the null checks cover only the search and the seller, not the leaf, its
	 * settings or the status.
	 */
	public boolean shouldCheckOptin() {
		return (getCategoriesSearch() != null && getSeller() != null && getCategoriesSearch()
				.getDetectedLeaf().getSettings().isMercadoEnviosCategory() && getSeller().getStatus()
				.getList().shouldCheckOptin());
	}

	/**
	 * Works through getItemToList, so it clears attributes and variations on whichever item was
	 * last set.
	 */
	public void removeItemAttribuets() {
		getItemToList().setAttributes(null);
		getItemToList().setVariations(null);
	}
	
	public ArrayList<PhotoItem> getPhotoList() {
    	return photoList;
    }
    
    public void setPhotoList(ArrayList<PhotoItem> photoList) {
    	this.photoList = photoList;
    }

	public boolean isOnModifyFlow() {
		return isOnModifyFlow;
	}

	public void setOnModifyFlow(boolean isOnModifyFlow) {
		this.isOnModifyFlow = isOnModifyFlow;
	}
}
