/*
 * Lists the alternative flows a resell can take: a required payment, two downgrades, upgrades for
 * exceeded sales or exceeded simultaneous listings, and an unavailable free relist, each with a
 * snake_case string.
 */
package com.quanerex.enums;

public enum ResellAlternativeFlow {

    PAYMENT_REQUIRED("payment_required"),
    DOWNGRADE_LOW_REPUTATION("downgrade_low_reputation"),
    DOWNGRADE_LOST_MEDAL("downgrade_lost_medal"),
    UPGRADE_SALES_EXCEEDED_CORE("upgrade_sales_exceeded_core"),
    UPGRADE_SALES_EXCEEDED_REAL_STATE("upgrade_sales_exceeded_real_state"),
    UPGRADE_SALES_EXCEEDED_MOTORS("upgrade_sales_exceeded_motors"),
    UPGRADE_SALES_EXCEEDED_SERVICES("upgrade_sales_exceeded_services"),
    /**
     * The listings-exceeded group uses the same four suffixes as the sales-exceeded group above
     * (core, real_state, motors, services).
     */
    UPGRADE_MAX_SIMULTANEOUS_LISTINGS_EXCEEDED_CORE("upgrade_max_simultaneous_listings_exceeded_core"),
    UPGRADE_MAX_SIMULTANEOUS_LISTINGS_EXCEEDED_REAL_STATE("upgrade_max_simultaneous_listings_exceeded_real_state"),
    UPGRADE_MAX_SIMULTANEOUS_LISTINGS_EXCEEDED_MOTORS("upgrade_max_simultaneous_listings_exceeded_motors"),
    UPGRADE_MAX_SIMULTANEOUS_LISTINGS_EXCEEDED_SERVICES("upgrade_max_simultaneous_listings_exceeded_services"),
    FREE_RELIST_NOT_AVAILABLE("free_relist_not_available");

    private String name;

    ResellAlternativeFlow(String name) {
        this.name = name;
    }

    /**
     * Returns the lowercase string given to the constant, unlike the built-in name(), which gives
     * the uppercase constant name.
     */
    public String getName() {
        return name;
    }

}
