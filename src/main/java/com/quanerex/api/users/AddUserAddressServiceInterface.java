/*
 * Callbacks for adding an address. The failure message is null when UserAddressService could not
 * build the request body.
 */
package com.quanerex.api.users;

import com.quanerex.dto.generic.UserAddress;

public interface AddUserAddressServiceInterface {
    public void onAddUserAddressSuccess(UserAddress userAddress);

    public void onAddUserAddressFailure(String errorMessage);
}
