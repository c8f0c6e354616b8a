package com.quanerex.util;

public class NumberUtils {
    /**
     * Returns defaultValue for null, non-numeric, decimal or out-of-range input. "12" gives 12 and
     * "1.5" gives defaultValue.
     */
    public static Long tryCreateLong(String value, long defaultValue) {
        try {
            return org.apache.commons.lang3.math.NumberUtils.isNumber(value) ? Long.valueOf(value) : defaultValue;
        } catch (NumberFormatException e) {
            // isNumber also accepts decimals and other forms that Long cannot parse
            return defaultValue;
        }
    }
}
