package com.quanerex.dto.mylistings;

import android.content.Context;

import com.quanerex.services.CurrenciesService;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A fee of a listing: amount and currency.
 */
public class ListingPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigDecimal amount;
	private String currencyId;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	/**
	 * The fee as shown to the user, such as "$ 12,50", with the currency's symbol and decimals and
	 * the country's separators. A missing amount counts as zero.
	 */
	public String toString(Context context) {
		return CurrenciesService.formatPrice(amount != null ? amount : BigDecimal.ZERO, currencyId);
	}
}
