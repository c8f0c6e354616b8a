/*
 * Keeps the currency list parsed from a JSON string resource and formats amounts with it.
 * initCurrencies parses once on a background thread into the shared volatile array. getCurrency
 * and getCurrencyBySymbol scan that array and build a two-decimal ARS currency when nothing
 * matches. The format methods take decimal places from the currency and separators from
 * CountryConfig's current Country, so every format call loads the country if it was not loaded
 * yet.
 */
package com.quanerex.services;

import android.content.Context;

import com.quanerex.R;
import com.quanerex.dto.generic.Currency;
import com.quanerex.dto.item.Item;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.util.ItemUtils;
import com.quanerex.android.logging.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Service used to get the currencies by id
 */

public class CurrenciesService {

    /**
     * Lock guarding the one-time parse in initCurrencies.
     */
    private static final Object mutex = new Object();
    /**
     * Volatile so an array published by the background thread is seen by lookups on other threads;
     * stays null if parsing fails.
     */
    private static volatile Currency[] currencies;
    /**
     * Site id to default currency id, e.g. "MLB" gives "BRL"; only the thirteen ids put below are
     * present, so other ids give null.
     */
    public static final Map<String, String> defaultCurrencyIdBySite = new HashMap<String, String>();

    static {
        defaultCurrencyIdBySite.put("MLA", "ARS");
        defaultCurrencyIdBySite.put("MLB", "BRL");
        defaultCurrencyIdBySite.put("MLM", "MXN");
        defaultCurrencyIdBySite.put("MLV", "VEF");
        defaultCurrencyIdBySite.put("MCO", "COP");
        defaultCurrencyIdBySite.put("MLU", "UYU");
        defaultCurrencyIdBySite.put("MLC", "CLP");
        defaultCurrencyIdBySite.put("MRD", "DOP");
        defaultCurrencyIdBySite.put("MEC", "USD");
        defaultCurrencyIdBySite.put("MCR", "CRC");
        defaultCurrencyIdBySite.put("MPA", "PAB");
        defaultCurrencyIdBySite.put("MPE", "PEN");
        defaultCurrencyIdBySite.put("MPT", "EUR");
    }

    /**
     * Parsing runs on a new thread and this method returns at once. The lookups below return
     * the ARS fallback until this parse has finished successfully.
     */
    public static void initCurrencies(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer test skips the lock once loaded; the inner test stops a thread that
                // waited on the lock from parsing again. A failed parse leaves the field null, so
                // a later call tries again.
                if (currencies == null) {
                    synchronized (mutex) {
                        if (currencies == null) {
                            ObjectMapper om = MLObjectMapper.getInstance();
                            try {
                                String currenciesJson = context.getString(R.string.currencies);
                                currencies = om.readValue(currenciesJson, Currency[].class);
                            } catch (Exception e) {
                                Log.e(CurrenciesService.class.getCanonicalName(), "Error while parsing currencies", e);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public static Currency getCurrencyBySymbol(String symbol) {
        for (Currency currency : loadedCurrencies()) {
            // Case-insensitive match returning the first currency in resource order, so when
            // several share a symbol such as "$" the earliest wins.
            if (currency.getSymbol().equalsIgnoreCase(symbol)) {
                return currency;
            }
        }
        // Built anew on each call, so callers may modify the fallback without affecting later
        // lookups.
        Currency currency = new Currency();
        currency.setId("ARS");
        currency.setDescription("Peso argentino");
        currency.setSymbol("$");
        currency.setDecimalPlaces(2);

        return currency;
    }

    public static Currency getCurrency(String id) {
        for (Currency currency : loadedCurrencies()) {
            // Exact, case-sensitive id match; a null id matches nothing and leads to the ARS
            // fallback.
            if (currency.getId().equals(id)) {
                return currency;
            }
        }
        Currency currency = new Currency();
        currency.setId("ARS");
        currency.setDescription("Peso argentino");
        currency.setSymbol("$");
        currency.setDecimalPlaces(2);

        return currency;
    }

    private static Currency[] loadedCurrencies() {
        // Reads the volatile field once so the null check and the returned array are the same
        // reference; an empty array lets the loops fall through to the fallback.
        Currency[] loaded = currencies;
        return loaded != null ? loaded : new Currency[0];
    }

    public static String formatPrice(Item anItem) {
        String priceFormatted;

        if (anItem.getPrice() == null) {
            priceFormatted = ItemUtils.getUndefinedPrice(anItem);
        } else {
            Currency currency = getCurrency(anItem.getCurrencyId());
            int decimalPlaces = currency.getDecimalPlaces();
            if(ItemUtils.getVerticalType(anItem.getVertical()) == ItemUtils.VerticalType.VERTICAL_TYPE_ESTATE
                    || ItemUtils.getVerticalType(anItem.getVertical()) == ItemUtils.VerticalType.VERTICAL_TYPE_MOTORS ) {
                // Real-estate and motors items show whole amounts whatever the currency's decimal
                // places, e.g. 1234.56 becomes "1.235" with '.' grouping.
                decimalPlaces = 0;
            }

            DecimalFormat df = getLocatedDecimalFormat(currency, decimalPlaces);

            priceFormatted = currency.getSymbol() + " " + df.format(anItem.getPrice());

            /*
                We have to remove the last character if is a decimal separator
             */
            if (priceFormatted.endsWith(CountryConfig.getInstance().getDecimalSeparator()
                    + "")) {
                // Drops just one final character, e.g. "$ 10," becomes "$ 10" when ',' is the
                // country's decimal separator.
                priceFormatted = priceFormatted.substring(0,
                        priceFormatted.length() - 1);
            }
        }

        return priceFormatted;
    }

    /**
     * Same output as the item version, but with no null-price handling and no vertical override,
     * so the currency's own decimal places apply.
     */
    public static String formatPrice(BigDecimal price, String currencyId) {
        String priceFormatted;
        Currency currency = getCurrency(currencyId);
        int decimalPlaces = currency.getDecimalPlaces();

        DecimalFormat df = getLocatedDecimalFormat(currency, decimalPlaces);

        priceFormatted = currency.getSymbol() + " " + df.format(price);

            /*
                We have to remove the last character if is a decimal separator
             */
        if (priceFormatted.endsWith(CountryConfig.getInstance().getDecimalSeparator()
                + "")) {
            priceFormatted = priceFormatted.substring(0,
                    priceFormatted.length() - 1);
        }

        return priceFormatted;
    }

    public static String formatDiscountPrice(Item anItem) {
        String priceFormatted;

        if (anItem.getPrice() == null) {
            priceFormatted = ItemUtils.getUndefinedPrice(anItem);
        } else {
            Currency currency = getCurrency(anItem.getCurrencyId());
            int decimalPlaces = currency.getDecimalPlaces();
            if(ItemUtils.getVerticalType(anItem.getVertical()) == ItemUtils.VerticalType.VERTICAL_TYPE_ESTATE
                    || ItemUtils.getVerticalType(anItem.getVertical()) == ItemUtils.VerticalType.VERTICAL_TYPE_MOTORS ) {
                decimalPlaces = 0;
            }

            DecimalFormat df = getLocatedDecimalFormat(currency, decimalPlaces);

            // Formats the item's original price with the same decimal rules as formatPrice.
            priceFormatted = currency.getSymbol() + " " + df.format(anItem.getOriginalPrice());

            /*
                We have to remove the last character if is a decimal separator
             */
            if (priceFormatted.endsWith(CountryConfig.getInstance().getDecimalSeparator()
                    + "")) {
                priceFormatted = priceFormatted.substring(0,
                        priceFormatted.length() - 1);
            }
        }

        return priceFormatted;
    }

    /**
     * Builds a new DecimalFormat per call using the default locale pattern and the Country's
     * separators; minimum and maximum fraction digits are equal, so 2 places turns 5 into "5,00"
     * with ',' as decimal separator, and 0 places rounds to a whole number.
     */
    private static DecimalFormat getLocatedDecimalFormat(Currency currency, int decimalPlaces) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(CountryConfig.getInstance().getDecimalSeparator());
        dfs.setGroupingSeparator(CountryConfig.getInstance().getGroupingSeparator());
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(dfs);

        df.setMinimumFractionDigits(decimalPlaces);
        df.setMaximumFractionDigits(decimalPlaces);
        return df;
    }

    /**
     * Same as formatPrice with an amount and currency id, but without removing a trailing decimal
     * separator.
     */
    public static String format(BigDecimal amount, String currencyId) {
        Currency currency = getCurrency(currencyId);
        int decimalPlaces = currency.getDecimalPlaces();
        DecimalFormat df = getLocatedDecimalFormat(currency, decimalPlaces);
        return currency.getSymbol() + " " + df.format(amount);
    }

}
