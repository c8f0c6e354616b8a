package com.quanerex.android.authentication.core;

/**
 * Util methods to help data conversions
 */
class NumberUtils {

    /**
     * Hide constructor
     */
    private NumberUtils() {
    }

    /**
     * Try to convert to Long, if it isn't possible returns {@code defaultValue}.
     *
     * @param s string to convert
     * @param defaultValue if not convertible to long return this value
     * @return a Long value for the input, handling string conversion exception
     */
    public static Long tryCreateLong(String s, long defaultValue) {
        // The string is parsed twice. Null or "12a" gives defaultValue, and "-5" gives -5.
        return isNumeric(s) ? Long.valueOf(s) : defaultValue;
    }

    public static boolean isNumeric(String str) {
        boolean result = false;
        try {
            // Accepts only strings in signed long range. "9223372036854775808" overflows and
            // returns false.
            Long.parseLong(str);
            result = true;
        } catch (NumberFormatException ignored) {
        }
        return result;
    }
}
