/*
 * Static helpers: one maps a site id to a display name through two parallel string-array
 * resources, the other builds a random string from SecureRandom.
 */
package com.quanerex.util;

import android.content.Context;

import com.quanerex.R;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class UserUtils {
	
	/**
	 * Finds the id's index in the values array and reads the same index in the names array. The
	 * last match wins, an unknown id falls back to index 0, and a names array that is too short
	 * yields "".
	 */
	public static String getCountryNameBySiteId(Context context, String siteId) {
		String[] sites = context.getResources().getStringArray(R.array.settings_site_list_entries_values);
		int selected = 0;
		
		for (int i = 0; i < sites.length; i++) {
			if (sites[i].equals(siteId)) {
				selected = i;
			}
		}

		String name = "";
        try {
            name = context.getResources().getStringArray(R.array.settings_site_list_entries)[selected];
        } catch (Exception ex) { }

		return name;
	}
	
	/**
	 * A random 64-bit BigInteger printed in base 32 gives at most 13 characters, fewer when
	 * leading digits are zero. Returns null if SHA1PRNG is unavailable.
	 */
	public static String generateSecurePassword() {
		String password = null;

	    try {
	    	SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
	    	// Seed
	    	byte bytes[] = new byte[128];
	    	random.nextBytes(bytes);
	    	random.generateSeed(5);
	    	
	    	BigInteger bInteger = new BigInteger(64, random);
	    	password = bInteger.toString(32);
	    } catch (NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	    }
	    
	    return password;
	}
}
