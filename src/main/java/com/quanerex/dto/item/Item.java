/*
 * Holds one item as mutable fields that setters replace whole. Getters hand back the stored arrays
 * and objects without copying, so a caller that edits a returned array edits the item. Beyond the
 * accessors it derives a few answers: the first variation, whether any description exists, and two
 * static status tests that accept a null item. It meets the list-row contract by always reporting
 * that it is not a loading row. Only extraInformation and loaded start with set values; every
 * other reference field stays null until a setter assigns it.
 */
package com.quanerex.dto.item;

import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.ListItem;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.generic.Seller;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * An item as returned by search, item detail and the sell flow. Search results carry only part
 * of the fields; the item detail request fills the rest and marks the item as loaded.
 */
public class Item implements ListItem, Serializable {

    /**
     * Changing this value makes previously serialized items fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Matched exactly and case-sensitively against status by isNotYetActiveItem.
     */
    public static final String STATUS_NOT_YET_ACTIVE = "not_yet_active";
    /**
     * Matched exactly and case-sensitively against status by isPaymentRequiredItem.
     */
    public static final String STATUS_PAYMENT_REQUIRED = "payment_required";

    private String id;
    private String siteId;
    private String title;
    /**
     * BigDecimal keeps the amount exact; null until set, so callers must check before doing
     * arithmetic.
     */
    private BigDecimal price;
    private BigDecimal originalPrice;
    private String currencyId;
    /**
     * Boxed Integer, so an absent quantity stays null instead of 0; unboxing it unchecked throws
     * NullPointerException.
     */
    private Integer availableQuantity;
    private String buyingMode;
    private String listingTypeId;
    private String categoryId;
    private String vertical;
    /**
     * Any string may arrive here; only the two STATUS constants are given meaning in this class.
     */
    private String status;
    private String[] subStatus;
    private Calendar stopTime;
    private String thumbnail;
    private String galleryPicture;
    private String mosaicPicture;
    private String[] pictures;
    private String permalink;
    private Seller seller;
    private SellerAddress sellerAddress;
    private SellerContact sellerContact;
    private Location location;
    private Address address;
    /**
     * These arrays are null until set; getVariation and hasDescriptions guard against null and
     * empty, while the plain getters do not.
     */
    private Attribute[] attributes;
    private Variation[] variations;
    private Description[] descriptions;
    private String[] tags;
    private String segmentationCategory;
    private String listingSource;
    /**
     * Boxed so that null can mean unknown; testing it directly in a condition unboxes it and
     * throws when it is null.
     */
    private Boolean acceptsOnlinePayment;

    /**
     * Motors data taken from the attributes; never null.
     */
    private ItemVIPExtraInformation extraInformation = new ItemVIPExtraInformation();

    /**
     * True once the full item detail has been read into this item.
     */
    private boolean loaded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public Integer getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Integer availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public String getBuyingMode() {
        return buyingMode;
    }

    public void setBuyingMode(String buyingMode) {
        this.buyingMode = buyingMode;
    }

    public String getListingTypeId() {
        return listingTypeId;
    }

    public void setListingTypeId(String listingTypeId) {
        this.listingTypeId = listingTypeId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String[] getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String[] subStatus) {
        this.subStatus = subStatus;
    }

    public Calendar getStopTime() {
        return stopTime;
    }

    public void setStopTime(Calendar stopTime) {
        this.stopTime = stopTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getGalleryPicture() {
        return galleryPicture;
    }

    public void setGalleryPicture(String galleryPicture) {
        this.galleryPicture = galleryPicture;
    }

    public String getMosaicPicture() {
        return mosaicPicture;
    }

    public void setMosaicPicture(String mosaicPicture) {
        this.mosaicPicture = mosaicPicture;
    }

    /**
     * Picture URLs, in display order.
     */
    public String[] getPictures() {
        return pictures;
    }

    public void setPictures(String[] pictures) {
        this.pictures = pictures;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public SellerAddress getSellerAddress() {
        return sellerAddress;
    }

    public void setSellerAddress(SellerAddress sellerAddress) {
        this.sellerAddress = sellerAddress;
    }

    public SellerContact getSellerContact() {
        return sellerContact;
    }

    public void setSellerContact(SellerContact sellerContact) {
        this.sellerContact = sellerContact;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public Variation[] getVariations() {
        return variations;
    }

    public void setVariations(Variation[] variations) {
        this.variations = variations;
    }

    /**
     * The first variation, or null when the item has none.
     */
    public Variation getVariation() {
        // Checks null before length, so a missing array and an empty one both give null. For
        // example, an array of two variations gives variations[0].
        return variations != null && variations.length > 0 ? variations[0] : null;
    }

    public Description[] getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(Description[] descriptions) {
        this.descriptions = descriptions;
    }

    public boolean hasDescriptions() {
        // Null or zero length gives false; an array holding only null entries still gives true.
        return descriptions != null && descriptions.length > 0;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getSegmentationCategory() {
        return segmentationCategory;
    }

    public void setSegmentationCategory(String segmentationCategory) {
        this.segmentationCategory = segmentationCategory;
    }

    public String getListingSource() {
        return listingSource;
    }

    public void setListingSource(String listingSource) {
        this.listingSource = listingSource;
    }

    /**
     * Whether the item accepts the online payment service; null when unknown.
     */
    public Boolean isAcceptsMercadopago() {
        return acceptsOnlinePayment;
    }

    public void setAcceptsMercadopago(Boolean acceptsOnlinePayment) {
        this.acceptsOnlinePayment = acceptsOnlinePayment;
    }

    public ItemVIPExtraInformation getExtraInformation() {
        // There is no setter, so this is always the instance created with the item.
        return extraInformation;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        // Nothing in this class resets the flag, so it stays true until a caller passes false.
        this.loaded = loaded;
    }

    /**
     * A real item is never the loading row of a list.
     */
    @Override
    public Boolean isLoadingRow() {
        // A boxed constant, so callers always get a non-null Boolean.
        return Boolean.FALSE;
    }

    /**
     * True for an item whose listing has not started yet. A null item gives false.
     */
    public static boolean isNotYetActiveItem(Item item) {
        // The null check short-circuits first, and calling equals on the constant makes a null
        // status give false too.
        return item != null && STATUS_NOT_YET_ACTIVE.equals(item.getStatus());
    }

    /**
     * True for an item that waits for the listing fee to be paid. A null item gives false.
     */
    public static boolean isPaymentRequiredItem(Item item) {
        // A status that equals neither constant makes both this test and isNotYetActiveItem false.
        return item != null && STATUS_PAYMENT_REQUIRED.equals(item.getStatus());
    }

}
