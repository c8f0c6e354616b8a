/*
 * Filter value for a price range the user types in, turning the from and to strings into a range
 * id for the query and a readable label with a currency symbol. Both are computed once in the
 * constructor and never updated. An empty string marks an open end of the range.
 */
package com.quanerex.dto.generic;

import android.content.Context;

import com.quanerex.business.search.SearchLocalizationManager;
import com.quanerex.services.CountryConfig;
import com.quanerex.services.CurrenciesService;

public class CustomPriceFilterValue extends FilterValue {

	private static final long serialVersionUID = 1L;
	
	private String fromValue;
	private String toValue;
	
	public CustomPriceFilterValue () {
		super();
	}
	
	/**
	 * Both strings must be non-null, because the id and name builders call length() on them before
	 * the fields are set.
	 */
	public CustomPriceFilterValue(Context context, String fromValue, String toValue) {
		super();
		this.id = createIdForPriceRange(context, fromValue, toValue);
		this.name = createNameForPriceRange(context, fromValue, toValue);
		this.fromValue = fromValue;
		this.toValue = toValue;
	}
	
	public String getFromValue() {
		return fromValue;
	}
	
	public String getToValue() {
		return toValue;
	}
		
	/**
	 * Appends ".0" to each bound and uses "*" for a missing one: ("100", "500") gives
	 * "100.0-500.0", ("100", "") gives "100.0-*", and ("", "500") gives "*-500.0". If both are
	 * empty the last branch gives "*-.0".
	 */
	private static String createIdForPriceRange(Context context, String fromValue, String toValue){
		return fromValue.length() > 0 && toValue.length() > 0 ?
				String.format("%s.0-%s.0", (fromValue), (toValue)) :
				fromValue.length() > 0 ?
						String.format("%s.0-*", fromValue) :
					String.format("*-%s.0", toValue);
	}
		
	/**
	 * The symbol comes from the default currency in the country configuration, and the joining
	 * words come from localized strings. With symbol "$" and ("100", "500") the label is "$100",
	 * the X_TO_Y text, then "$500". Only a from value gives the FROM_X text and "$100"; every
	 * other case, including both empty, gives the TO_X text and the to value.
	 */
	private static String createNameForPriceRange(Context context, String fromValue, String toValue){
		String currencySymbol = CurrenciesService.getCurrency(CountryConfig.getInstance().getDefaultCurrencyId()).getSymbol();
		
		StringBuffer name = new StringBuffer();

		if(fromValue.length() > 0 && toValue.length() > 0) {
			name = name.append(currencySymbol + fromValue);
			name = name.append(" " + SearchLocalizationManager.getLocalizedString("X_TO_Y") + " ");
			name = name.append(currencySymbol + toValue);
		}
		else if (fromValue.length() > 0) {
			name = name.append(SearchLocalizationManager.getLocalizedString("FROM_X") + " ");
			name = name.append(currencySymbol + (fromValue));
		} else {
			name = name.append(SearchLocalizationManager.getLocalizedString("TO_X") + " ");
			name = name.append(currencySymbol + (toValue));
		}

		return name.toString();
	}
}
