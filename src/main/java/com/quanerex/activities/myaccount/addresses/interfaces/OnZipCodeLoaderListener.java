/*
 * Declares one callback for reporting an invalid zip code.
 */
package com.quanerex.activities.myaccount.addresses.interfaces;

public interface OnZipCodeLoaderListener {

    void onInvalidZipCode();
}
