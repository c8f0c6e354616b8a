/*
 * Holds the product ads of one advertising response as an array. thereAreAds tells callers whether
 * any ads exist, and toString prints every field by reflection.
 */
package com.quanerex.dto.ads;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Advertising implements Serializable {

    private ProductAd[] productAds;

    public ProductAd[] getProductAds() {
        return productAds;
    }

    public void setProductAds(ProductAd[] productAds) {
        this.productAds = productAds;
    }

    public boolean thereAreAds() {
        // ArrayUtils.isNotEmpty gives false for both a null array and a zero-length one, so
        // callers need no separate null check.
        return ArrayUtils.isNotEmpty(this.productAds);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
