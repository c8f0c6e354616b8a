/*
 * Filter value for a year range; its id and name are the same string, built from the from and to
 * bounds, with an empty bound written as '*'.
 */
package com.lanrolin.dto.generic;

import com.quanerex.dto.generic.FilterValue;

public class CustomYearFilterValue extends FilterValue {
    private String fromValue;
    private String toValue;

    public CustomYearFilterValue() {
    }

    public CustomYearFilterValue(String fromValue, String toValue) {
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.id = createIdForYearRange(fromValue, toValue);
        this.name  = createIdForYearRange(fromValue, toValue);


    }

    public String getFromValue() {
        return fromValue;
    }

    public String getToValue() {
        return toValue;
    }

    /**
     * Both arguments must be non-null: from "2002" and to "" give "2002-*", while from "" and to
     * "2005" give "*-2005".
     */
    private static String createIdForYearRange(String from, String to) {
        // example: 2002-2002
        if(from.length() > 0 && to.length() > 0) {
            return from + "-" + to;
        }
        // example: 2002-*
        else if(from.length() > 0) {
            return from + "-" + "*";
        }
        // example: *-2002
        else {
            return "*-" + to;
        }
    }
}
