/*
 * Three buying modes, each carrying a lowercase code that toString returns in place of the
 * constant name.
 */
package com.quanerex.dto.generic;

public enum BuyingMode {

    AUCTION("auction"), BUY_IT_NOW("buy_it_now"), CLASSIFIED("classified");

    private String buyingMode;

    BuyingMode(String buyingMode) {
        this.buyingMode = buyingMode;
    }

    public String getBuyingMode() {
        return buyingMode;
    }

    @Override
    public String toString() {
        return buyingMode;
    }
}
