/*
 * Callbacks that report whether the listing detail request succeeded or failed.
 */
package com.lanrolin.activities.mylistings.detail;

import com.quanerex.dto.item.Item;

public interface MyListingDetailInterface{
    public void onLoadMyListingDetailSuccess(Item item);
    public void onLoadMyListingDetailFailed();

}
