/*
 * Serializable holder for a single payment preference URL, with a plain getter and setter and no
 * checks.
 */
package com.quanerex.dto.checkout;

import java.io.Serializable;

public class PaymentPreference implements Serializable {

    private String paymentPreferenceUrl;

    public String getPaymentPreferenceUrl() {
        return paymentPreferenceUrl;
    }

    public void setPaymentPreferenceUrl(String paymentPreferenceUrl) {
        this.paymentPreferenceUrl = paymentPreferenceUrl;
    }
}
