/*
 * Pairs an ad's click URL with the Item it advertises. isValid accepts the ad only when both are
 * present.
 */
package com.quanerex.dto.ads;

import com.quanerex.dto.item.Item;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ProductAd implements Serializable {

    private String clickUrl;
    private Item item;

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public boolean isValid(){
        // StringUtils.isNotEmpty rejects both null and "", but a URL made only of spaces still
        // passes.
        return item != null && StringUtils.isNotEmpty(clickUrl);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
