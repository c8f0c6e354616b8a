/*
 * Sets the vertical id for the classifieds sell flow, which gives the cache key
 * SELL_CATEGORIES_MOT.
 */
package com.quanerex.activities.categories;

public class SellMotorsCategoryListingActivity extends SellClassifiedsCategoryListingActivity {

    @Override
    protected String getVerticalId() {
        return "mot";
    }
}
