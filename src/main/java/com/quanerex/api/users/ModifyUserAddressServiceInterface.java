/*
 * Callbacks for updating an address. Success passes the address the server returned, which
 * UserAddressService marks as shipping-ready.
 */
package com.quanerex.api.users;

import com.quanerex.dto.generic.UserAddress;

public interface ModifyUserAddressServiceInterface {
    public void onModifyUserAddressSuccess(UserAddress userAddressModified);

    public void onModifyUserAddressFailure(String errorMessage);
}
