/*
 * Callbacks for deleting an address. Success carries no data, and failure carries the error
 * message.
 */
package com.quanerex.api.users;

public interface DeleteUserAddressServiceInterface {
    public void onDeleteUserAddressSuccess();

    public void onDeleteUserAddressFailure(String errorMessage);
}
