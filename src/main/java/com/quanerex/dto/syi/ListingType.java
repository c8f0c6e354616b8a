/*
 * Describes one listing-type offer: its id and name, listing and sale fees, exposure, payment
 * setting, duration, stock limit, relist flags, remaining listings, mode and currency. Public
 * string constants name exposure and payment values. Private id strings back getListingTypeId,
 * which maps a raw id onto the ListingTypeId enum, and isFreeListing.
 */
package com.quanerex.dto.syi;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class ListingType implements Serializable {
    public static final String HIGH_EXPOSURE = "high";    
    public static final String HIGHEST_EXPOSURE = "highest";
    public static final String LOW_EXPOSURE = "low";
    public static final String LOWEST_EXPOSURE = "lowest";
    public static final String OPTIONAL_MERCADOPAGO = "optional";
    public static final String NOT_AVAILABLE_MERCADOPAGO = "not_available";
    public static final String MANDATORY_MERCADOPAGO = "mandatory";

	/**
	 * Raw id strings. getListingTypeId compares the id against all five, and isFreeListing
	 * compares it only against FREE.
	 */
	private static final String SILVER = "silver";
	private static final String BRONZE = "bronze";
	private static final String FREE = "free";
	private static final String GOLD = "gold";
	private static final String GOLD_PREMIUM = "gold_premium";

	/**
	 * Primitive flags and counters default to false or 0 until their setters run, so an unfilled
	 * instance reads as "no".
	 */
	private boolean acceptNoRate;

	private boolean hasToPay;
    private Map<String, Boolean> listingTypeFeatures;
    private String paymentPreferenceUrl;

	private ListingTypeDisplay display;
	private DurationDays durationDays;
	private boolean freeRelist;
	private boolean freeRelistAllowed;

	private String listingExposure;

	/**
	 * The fee and stock amounts are BigDecimal references that stay null until set.
	 */
	private BigDecimal listingFeeAmount;
	private String listingTypeId;
	private String listingTypeName;
	private BigDecimal maxStockPerItem;
	private String mercadoPago;
	private boolean requiresPicture;
	private BigDecimal saleFeeAmount;
	private String stopTime;
	/**
	 * Defaults to 0 until set.
	 */
	private int remainingListings;
	/**
	 * Stored as an enum, but set from a string through setMode.
	 */
	private ListingTypeMode mode;
	private String currencyId;

	public enum ListingTypeFeature {
        FREE_RELIST, EXPOSURE, MAIN_PAGE, MAIN_CATEGORY_PAGE, SEM_JUROS, SEM_JUROS_ONLY_MP, ACCEPTS_MP;

        /**
         * Lowercases the constant name and keeps the underscores, so FREE_RELIST prints as
         * "free_relist" and MAIN_CATEGORY_PAGE prints as "main_category_page".
         */
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum ListingTypeId {
        GOLD_PREMIUM, GOLD, SILVER, BRONZE, FREE
    }

    public enum ListingTypeMode {
        NORMAL, PACKAGE
    }

    public boolean isAcceptNoRate() {
        return acceptNoRate;
    }

    public void setAcceptNoRate(boolean acceptNoRate) {
        this.acceptNoRate = acceptNoRate;
    }

    public boolean isHasToPay() {
        return hasToPay;
    }

    public void setHasToPay(boolean hasToPay) {
        this.hasToPay = hasToPay;
    }

    public Map<String, Boolean> getListingTypeFeatures() {
        return listingTypeFeatures;
    }

    public void setListingTypeFeatures(Map<String, Boolean> listingTypeFeatures) {
        this.listingTypeFeatures = listingTypeFeatures;
    }

    public String getPaymentPreferenceUrl() {
        return paymentPreferenceUrl;
    }

    public void setPaymentPreferenceUrl(String paymentPreferenceUrl) {
        this.paymentPreferenceUrl = paymentPreferenceUrl;
    }

	public ListingTypeDisplay getDisplay() {
		return display;
	}

	public void setDisplay(ListingTypeDisplay listingDetail) {
		this.display = listingDetail;
	}
    
	/**
	 * Maps a raw id to the enum by exact, case-sensitive match: "gold" gives GOLD and
	 * "gold_premium" gives GOLD_PREMIUM. Null, "Gold" or any unknown string falls through to FREE,
	 * so the method never returns null. Each branch calls equals on the constant, so a null
	 * argument is accepted.
	 */
	public static ListingTypeId getListingTypeId(String ltId) {
		ListingTypeId result;
		if (GOLD_PREMIUM.equals(ltId)) {
			result = ListingTypeId.GOLD_PREMIUM;
		} else if (GOLD.equals(ltId)) {
			result = ListingTypeId.GOLD;
		} else if (SILVER.equals(ltId)) {
			result = ListingTypeId.SILVER;
		} else if (BRONZE.equals(ltId)) {
			result = ListingTypeId.BRONZE;
		} else {
			result = ListingTypeId.FREE;
		}
		return result;
	}

	/**
	 * True only when the id equals "free" exactly. equals is called on the field, so a type whose
	 * id was never set throws NullPointerException.
	 */
	public boolean isFreeListing() {
		return this.listingTypeId.equals(FREE);
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public DurationDays getDurationDays() {
		return durationDays;
	}

	public void setDurationDays(DurationDays durationDays) {
		this.durationDays = durationDays;
	}

	/**
	 * freeRelist and freeRelistAllowed are separate flags, each with its own setter and getter.
	 */
	public boolean getFreeRelist() {
		return freeRelist;
	}

	public void setFreeRelist(boolean freeRelist) {
		this.freeRelist = freeRelist;
	}

	public String getListingExposure() {
		return listingExposure;
	}

	public void setListingExposure(String listingExposure) {
		this.listingExposure = listingExposure;
	}

	public BigDecimal getListingFeeAmount() {
		return listingFeeAmount;
	}

	public void setListingFeeAmount(BigDecimal listingFeeAmount) {
		this.listingFeeAmount = listingFeeAmount;
	}

	public String getListingTypeId() {
		return listingTypeId;
	}

	public void setListingTypeId(String listingTypeId) {
		this.listingTypeId = listingTypeId;
	}

	public String getListingTypeName() {
		return listingTypeName;
	}

	public void setListingTypeName(String listingTypeName) {
		this.listingTypeName = listingTypeName;
	}

	public BigDecimal getMaxStockPerItem() {
		return maxStockPerItem;
	}

	public void setMaxStockPerItem(BigDecimal maxStockPerItem) {
		this.maxStockPerItem = maxStockPerItem;
	}

	public String getMercadoPago() {
		return mercadoPago;
	}

	public void setMercadoPago(String mercadoPago) {
		this.mercadoPago = mercadoPago;
	}

	public boolean getRequiresPicture() {
		return requiresPicture;
	}

	public void setRequiresPicture(boolean requiresPicture) {
		this.requiresPicture = requiresPicture;
	}

	public BigDecimal getSaleFeeAmount() {
		return saleFeeAmount;
	}

	public void setSaleFeeAmount(BigDecimal saleFeeAmount) {
		this.saleFeeAmount = saleFeeAmount;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public int getRemainingListings() {
		return remainingListings;
	}

	public void setRemainingListings(int remainingListings) {
		this.remainingListings = remainingListings;
	}

	public ListingTypeMode getMode() {
		return mode;
	}

	/**
	 * Uppercases the text before valueOf, so "package" and "Package" both give PACKAGE. Any other
	 * text makes valueOf throw IllegalArgumentException, and a null string throws
	 * NullPointerException.
	 */
	public void setMode(String mode) {
		this.mode = ListingTypeMode.valueOf(mode.toUpperCase());
	}

	public boolean isFreeRelistAllowed() {
		return freeRelistAllowed;
	}

	public void setFreeRelistAllowed(boolean freeAllowed) {
		this.freeRelistAllowed = freeAllowed;
	}
}
