package com.quanerex.activities.myaccount;

/**
 * Implemented by the activity hosting RequestPasswordFragment; checked in onAttach.
 */
public interface RequestPasswordInterface {
	/**
	 * Called when the user has entered the password.
	 */
	public void onPasswordReady(String password);

}
