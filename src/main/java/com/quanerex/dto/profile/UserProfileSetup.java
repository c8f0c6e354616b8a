package com.quanerex.dto.profile;

/**
 * Simple class that contains the profile high level information.
 */
public class UserProfileSetup {

	/**
	 * Counts only, package-private. Both default to zero.
	 */
	long cards;

	long addresses;

	public long getCards() {
		return cards;
	}

	public void setCards(long cards) {
		this.cards = cards;
	}

	public long getAddresses() {
		return addresses;
	}

	public void setAddresses(long addresses) {
		this.addresses = addresses;
	}
}
