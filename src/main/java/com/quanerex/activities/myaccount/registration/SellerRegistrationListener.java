/*
 * Host contract for seller registration: accepts finished seller data and supplies the current
 * data and user.
 */
package com.quanerex.activities.myaccount.registration;

import com.quanerex.dto.user.SellerData;
import com.quanerex.dto.user.User;

public interface SellerRegistrationListener {

    void onFormCompleted(SellerData sellerData);

    SellerData getSellerData();

    User getRegisteredUser();
}
