/*
 * Carries a listing's fields in the form Jackson writes as JSON. Because of the class-level
 * NON_NULL rule, an unset field is left out of the JSON instead of being sent as null. The price,
 * quantity and payment flag use boxed types, so "not set" stays distinct from zero or false and is
 * dropped too. Setters store the reference they are given, so arrays and nested objects passed in
 * are not copied.
 */
package com.quanerex.dto.syi;

import com.quanerex.dto.generic.AttributeCombination;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.item.Description;
import com.quanerex.dto.item.SellerContact;
import com.quanerex.dto.item.Variation;

import java.io.Serializable;
import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The item the sell flow builds and sends to list, modify, relist or upgrade a listing. Null
 * fields are left out of the JSON, so a modification sends only what changed.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ItemToList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String categoryId;
	/**
	 * BigDecimal keeps the price exact, so 12.50 goes out as typed and has no binary rounding.
	 */
	private BigDecimal price;
	private String currencyId;
	private Integer availableQuantity;
	private String buyingMode;
	private String listingTypeId;
	private String condition;
	private String status;
	private Description description;
	private Picture[] pictures;
	private Variation[] variations;
	private AttributeCombination[] attributes;
	private Location location;
	private SellerContact sellerContact;
	private Boolean acceptsOnlinePayment;

	/**
	 * A description holding only the given plain text.
	 */
	public static Description getDescriptionDTO(String plainText) {
		// Only the plain text is set; the new Description's other fields keep whatever its
		// constructor gives them.
		Description description = new Description();
		description.setPlainText(plainText);
		return description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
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

	/**
	 * Accepts any number (an Integer, or a BigDecimal maximum stock) and keeps its integer part;
	 * null clears the quantity.
	 */
	public void setAvailableQuantity(Number availableQuantity) {
		// intValue truncates toward zero, so a BigDecimal 7.9 becomes 7 and -2.5 becomes -2. For a
		// BigDecimal or Long beyond the int range, only the low 32 bits are kept instead of an
		// error being thrown.
		this.availableQuantity = availableQuantity == null ? null : availableQuantity.intValue();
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

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public Picture[] getPictures() {
		return pictures;
	}

	public void setPictures(Picture[] pictures) {
		this.pictures = pictures;
	}

	public Variation[] getVariations() {
		return variations;
	}

	public void setVariations(Variation[] variations) {
		this.variations = variations;
	}

	public AttributeCombination[] getAttributes() {
		return attributes;
	}

	public void setAttributes(AttributeCombination[] attributes) {
		this.attributes = attributes;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public SellerContact getSellerContact() {
		return sellerContact;
	}

	public void setSellerContact(SellerContact sellerContact) {
		this.sellerContact = sellerContact;
	}

	/**
	 * Whether the listing accepts the online payment service; null leaves it to the server.
	 */
	public Boolean isAcceptsMercadopago() {
		// Returns the boxed value as is; unboxing it into a boolean throws NullPointerException
		// when it was never set.
		return acceptsOnlinePayment;
	}

	public void setAcceptsMercadopago(Boolean acceptsOnlinePayment) {
		this.acceptsOnlinePayment = acceptsOnlinePayment;
	}
}
