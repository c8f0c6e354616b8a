/*
 * Declares one callback that receives the list of addresses once loading finishes.
 */
package com.quanerex.activities.myaccount.addresses.interfaces;

import com.quanerex.dto.generic.UserAddress;

import java.util.ArrayList;

public interface OnUserAddressLoaderListener {

    void onUserAddressLoaderFinished(ArrayList<UserAddress> results);
}
