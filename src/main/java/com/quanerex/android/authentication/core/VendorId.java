package com.quanerex.android.authentication.core;

import java.io.Serializable;

/**
 * One device identifier of a mobile device profile session, written as {"name", "value"}; for
 * example the name "android_id" with the device's ANDROID_ID.
 */
public class VendorId implements Serializable {

    private String name;

    private String value;

    public VendorId(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
