/*
 * Callbacks that receive the parsed array of the current user's addresses, or the failure message.
 */
package com.quanerex.api.users;

import com.quanerex.dto.generic.UserAddress;

public interface GetUserAddressServiceInterface {
    public void onGetUserAddressesSuccess(UserAddress[] userAddresses);

    public void onGetUserAddressesFailure(String errorMessage);
}
