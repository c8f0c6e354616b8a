/*
 * Callback that receives a form error's details as JSON.
 */
package com.quanerex.activities.myaccount.registration;

import org.json.JSONObject;

public interface SellerRegistrationFormListener {

    void onError(JSONObject details);
}
