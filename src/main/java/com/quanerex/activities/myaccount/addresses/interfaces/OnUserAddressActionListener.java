/*
 * Declares callbacks for an address being attached, saved or deleted, and two queries for whether
 * it is the default selling or buying address.
 */
package com.quanerex.activities.myaccount.addresses.interfaces;

import com.quanerex.dto.generic.UserAddress;

public interface OnUserAddressActionListener {

    void onUserAddressAttached();

    void onUserAddressPerformSave(UserAddress address);

    void onUserAddressPerformDelete(UserAddress address);

    boolean isDefaultSellingAddress();

    boolean isDefaultBuyingAddress();
}
