/*
 * Holds the payment area of a listing as a plain Serializable bean: a pay-enabled flag, a currency
 * id, action, icon and payment texts, and a fee. Each getter returns its field as set, with no
 * checks or derived values.
 */
package com.quanerex.dto.mylistings;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentInformationSection implements Serializable{

	
	/**
	 * Fixed version id, so serialized instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private boolean listingPayEnabled;
	private String listingCurrencyId;
	private String listingActionText;
	private String listingIconType;
	private String listingPaymentText;
	/**
	 * BigDecimal keeps the amount's exact decimal digits; the field is null until setListingFee is
	 * called.
	 */
	private BigDecimal listingFee;
	

	
	public boolean isListingPayEnabled() {
		return listingPayEnabled;
	}
	public void setListingPayEnabled(boolean listingPayEnabled) {
		this.listingPayEnabled = listingPayEnabled;
	}

	public String getListingCurrencyId() {
		return listingCurrencyId;
	}
	public void setListingCurrencyId(String listingCurrencyId) {
		this.listingCurrencyId = listingCurrencyId;
	}
	public String getListingActionText() {
		return listingActionText;
	}
	public void setListingActionText(String listingActionText) {
		this.listingActionText = listingActionText;
	}
	public String getListingIconType() {
		return listingIconType;
	}
	public void setListingIconType(String listingIconType) {
		this.listingIconType = listingIconType;
	}
	public String getListingPaymentText() {
		return listingPaymentText;
	}
	public void setListingPaymentText(String listingPaymentText) {
		this.listingPaymentText = listingPaymentText;
	}
	public BigDecimal getListingFee() {
		return listingFee;
	}
	public void setListingFee(BigDecimal listingFee) {
		this.listingFee = listingFee;
	}

	
	
	
}
