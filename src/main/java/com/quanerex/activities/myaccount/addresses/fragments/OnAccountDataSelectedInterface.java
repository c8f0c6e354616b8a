/*
 * Callbacks for choosing between adding a new address or editing an existing one.
 */
package com.quanerex.activities.myaccount.addresses.fragments;

import com.quanerex.dto.generic.UserAddress;

public interface OnAccountDataSelectedInterface
{
	public void onNewAddressOptionSelected();
	public void onAddressOptionSelected(UserAddress addressToModify);
}
