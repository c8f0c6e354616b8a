/*
 * Extra content shown next to an item: the seller's other items and advertising. The two
 * thereAre... checks report whether each part is present and not empty, so callers can skip
 * missing sections without null checks of their own.
 */
package com.quanerex.dto.generic;

import com.quanerex.dto.ads.Advertising;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ItemAdditionalInfo implements Serializable {

    private SellerItems sellerItems;
    private Advertising advertising;

    /**
     * False when sellerItems is null; otherwise the answer comes from SellerItems itself.
     */
    public boolean thereAreSellerItemsToDisplay() {
        return sellerItems != null && sellerItems.thereAreSellerItems();
    }

    public boolean thereAreAdsToDisplay() {
        return advertising != null && advertising.thereAreAds();
    }

    public SellerItems getSellerItems() {
        return sellerItems;
    }

    public void setSellerItems(SellerItems sellerItems) {
        this.sellerItems = sellerItems;
    }

    public Advertising getAdvertising() {
        return advertising;
    }

    public void setAdvertising(Advertising advertising) {
        this.advertising = advertising;
    }

    /**
     * Builds the text by reflection over the fields, so new fields appear in it with no change
     * here.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
