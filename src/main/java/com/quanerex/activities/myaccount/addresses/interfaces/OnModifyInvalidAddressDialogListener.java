/*
 * Declares accept and cancel callbacks for the invalid-address modification prompt.
 */
package com.quanerex.activities.myaccount.addresses.interfaces;

public interface OnModifyInvalidAddressDialogListener {

    void onModifyInvalidAddressAccepted();

    void onModifyInvalidAddressCancelled();
}
