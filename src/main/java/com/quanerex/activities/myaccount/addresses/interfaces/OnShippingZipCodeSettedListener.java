/*
 * Declares callbacks for a shipping zip code being attached or set, plus access to its header
 * view.
 */
package com.quanerex.activities.myaccount.addresses.interfaces;

import android.view.View;

public interface OnShippingZipCodeSettedListener {

    void onShippingZipCodeAttached();

    void onShippingZipCodeSetted(String zipCode);

    View getZipCodeHeader();
}
