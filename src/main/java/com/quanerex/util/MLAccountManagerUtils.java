/*
 * Returns the name of the first AccountManager account of type com.google, or an empty string when
 * there is none, since getAccount returns null for an empty result.
 */
package com.quanerex.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class MLAccountManagerUtils {

	public static String getEmail(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);

		if (account == null) {
			return "";
		} else {
			return account.name;
		}
	}

	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts = accountManager.getAccountsByType("com.google");
		return (accounts.length > 0) ? accounts[0] : null;
	}
}
