/*
 * Bundles the Item, the ListingType options and the User returned together by item validation into
 * one serializable holder; it only stores what its setters receive and does no checks.
 */
package com.quanerex.dto.item;

import com.quanerex.dto.syi.ListingType;
import com.quanerex.dto.user.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class that wraps a response from the item validation endpoint
 *
 */
public class ValidatedItem implements Serializable{

    private static final long serialVersionUID = 1L;
    
    private Item item;
    /**
     * Declared as ArrayList rather than List, so callers must pass that class.
     */
    private ArrayList<ListingType> listingTypes;
    private User user;
    
    public Item getItem() {
        return item;
    }
    public void setItem(Item item) {
        this.item = item;
    }
    public ArrayList<ListingType> getListingTypes() {
        return listingTypes;
    }
    public void setListingTypes(ArrayList<ListingType> listingTypes) {
        this.listingTypes = listingTypes;
    }
    public User getUser() {
        return user;
    }
    public void setUser(User user) {
        this.user = user;
    }

}
