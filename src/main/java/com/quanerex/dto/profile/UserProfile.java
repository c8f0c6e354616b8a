/*
 * Extends User with an address array and its own first and last name fields, which the overriding
 * accessors use instead of the inherited ones. The address methods rebuild or edit the array and
 * need it to be non-null.
 */
package com.quanerex.dto.profile;

import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.user.User;

public class UserProfile extends User {

	private UserAddress[] addresses;

	private String firstName;

	private String lastName;

	public UserAddress[] getAddresses() {
		return addresses;
	}

	public void setAddresses(UserAddress[] addresses) {
		this.addresses = addresses;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void addAddress(UserAddress address) {
		// Builds an array one longer, copies the old entries to indexes 1..n and puts the new
		// address at 0; for example, [A, B] plus C gives [C, A, B].
		UserAddress[] newAddressSet = new UserAddress[addresses.length + 1];
		int count = 0;
		for (int i = 0; i < addresses.length; i++) {
			count++;
			newAddressSet[count] = addresses[i];
		}
		newAddressSet[0] = address;
		addresses = newAddressSet;
	}

	public void updateAddress(UserAddress newAddress) {
		final boolean isDefaultBuying = newAddress.isDefaultBuyingAddress();
		final boolean isDefaultSelling = newAddress.isDefaultSellingAddress();
		for (int i = 0; i < addresses.length; i++) {
			// Matching relies on UserAddress.equals. When the new address is a default for buying
			// or selling, every other entry has that flag cleared, leaving the updated address as
			// the only default of that kind.
			if (addresses[i].equals(newAddress)) {
				addresses[i] = newAddress;
			} else {
				if (isDefaultBuying) {
					addresses[i].setDefaultBuyingAddress(false);
				}

				if (isDefaultSelling) {
					addresses[i].setDefaultSellingAddress(false);
				}
			}
		}
	}

	public void deleteAddress(UserAddress currentAddress) {
		// The result is one element shorter, so exactly one entry must equal currentAddress; the
		// remaining entries keep their order.
		final UserAddress[] addresses = new UserAddress[this.addresses.length - 1];
		int count = 0;

		for (int i = 0; i < this.addresses.length; i++) {
			final UserAddress temp = this.addresses[i];
			if (!temp.equals(currentAddress)) {
				addresses[count++] = temp;
			}
		}
		this.addresses = addresses;
	}
}
