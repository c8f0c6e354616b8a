/*
 * Holds the per-category listing, buying and shipping settings as a serializable bean, mostly
 * plain fields with getters and setters. Boxed Boolean and Integer fields stay null until a setter
 * or mapper fills them, so null reads as "not provided", not false or zero. The one derived
 * method, isMercadoEnviosCategory, scans the shipping modes for a fixed mode code without changing
 * any state.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;

public class CategorySettings implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Mode code that isMercadoEnviosCategory looks for, compared case-insensitively against each
     * entry of shippingModes.
     */
    private static final String ME2_MODE = "me2";

    private Boolean adultContent;
    private Boolean buyingAllowed;
    /**
     * Array fields are stored and returned as the same reference the setter received, so changes a
     * caller makes to an array afterwards show through the getters.
     */
    private String[] buyingModes;
    private String coverageAreas;
    private String immediatePayment;
    private String[] itemConditions;
    private Boolean itemsReviewsAllowed;
    private Boolean listingAllowed;
    private Integer maxPicturesPerItem;
    private Integer maxStockPerItem;
    private String mirrorCategory;
    private String price;
    private String sellerContact;
    private String shippingProfile;
    private Boolean showContactInformation;
    private String simpleShipping;
    private String stock;
    private String vipSubdomain;
    private String[] tags;
    private String[] shippingModes;
    /**
     * Declared with the bracket after the name, but it is an ordinary String array like the
     * others.
     */
    private String currencies[];

    public Boolean getAdultContent() {
        return adultContent;
    }

    public void setAdultContent(Boolean adultContent) {
        this.adultContent = adultContent;
    }

    public Boolean getBuyingAllowed() {
        return buyingAllowed;
    }

    public void setBuyingAllowed(Boolean buyingAllowed) {
        this.buyingAllowed = buyingAllowed;
    }

    public String[] getBuyingModes() {
        return buyingModes;
    }

    public void setBuyingModes(String[] buyingModes) {
        this.buyingModes = buyingModes;
    }

    public String getCoverageAreas() {
        return coverageAreas;
    }

    public void setCoverageAreas(String coverageAreas) {
        this.coverageAreas = coverageAreas;
    }

    public String getImmediatePayment() {
        return immediatePayment;
    }

    public void setImmediatePayment(String inmediatePayment) {
        this.immediatePayment = inmediatePayment;
    }

    public String[] getItemConditions() {
        return itemConditions;
    }

    public void setItemConditions(String[] itemCondition) {
        this.itemConditions = itemCondition;
    }

    public Boolean getItemsReviewsAllowed() {
        return itemsReviewsAllowed;
    }

    public void setItemsReviewsAllowed(Boolean itemsReviewsAllowed) {
        this.itemsReviewsAllowed = itemsReviewsAllowed;
    }

    public Boolean getListingAllowed() {
        return listingAllowed;
    }

    public void setListingAllowed(Boolean listingAllowed) {
        this.listingAllowed = listingAllowed;
    }

    public Integer getMaxPicturesPerItem() {
        return maxPicturesPerItem;
    }

    public void setMaxPicturesPerItem(Integer maxPicturesPerItem) {
        this.maxPicturesPerItem = maxPicturesPerItem;
    }

    public Integer getMaxStockPerItem() {
        return maxStockPerItem;
    }

    public void setMaxStockPerItem(Integer maxStockPerItem) {
        this.maxStockPerItem = maxStockPerItem;
    }

    public String getMirrorCategory() {
        return mirrorCategory;
    }

    public void setMirrorCategory(String mirrorCategory) {
        this.mirrorCategory = mirrorCategory;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSellerContact() {
        return sellerContact;
    }

    public void setSellerContact(String sellerContact) {
        this.sellerContact = sellerContact;
    }

    public String getShippingProfile() {
        return shippingProfile;
    }

    public void setShippingProfile(String shippingProfile) {
        this.shippingProfile = shippingProfile;
    }

    public Boolean getShowContactInformation() {
        return showContactInformation;
    }

    public void setShowContactInformation(Boolean showContactInformation) {
        this.showContactInformation = showContactInformation;
    }

    public String getSimpleShipping() {
        return simpleShipping;
    }

    public void setSimpleShipping(String simpleShipping) {
        this.simpleShipping = simpleShipping;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getVipSubdomain() {
        return vipSubdomain;
    }

    public void setVipSubdomain(String vipSubdomain) {
        this.vipSubdomain = vipSubdomain;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getShippingModes() {
        return shippingModes;
    }

    public void setShippingModes(String[] shippingModes) {
        this.shippingModes = shippingModes;
    }

    /**
     * Returns true as soon as one shipping mode equals ME2_MODE ignoring case, for example
     * {"custom", "ME2"} matches at the second entry and the loop stops there. A null or empty
     * shippingModes array gives false. A null entry inside a non-empty array throws a
     * NullPointerException, because equalsIgnoreCase is called on the entry itself.
     */
    public boolean isMercadoEnviosCategory() {
        boolean mercadoEnvios = false;

        if (shippingModes != null && shippingModes.length != 0) {
            for (String shippingMode : shippingModes) {
                if (shippingMode.equalsIgnoreCase(ME2_MODE)) {
                    mercadoEnvios = true;
                    break;
                }
            }
        }

        return mercadoEnvios;
    }

    public String[] getCurrencies() {
        return currencies;
    }

    public void setCurrencies(String[] currencies) {
        this.currencies = currencies;
    }
}
