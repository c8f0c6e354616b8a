/*
 * Splits and builds street addresses where the street number holds an intersection and a door
 * number written as "#intersection-door". The two build methods write that form from text fields,
 * and the two getters read it back from a UserAddress by removing "#" and splitting on "-".
 */
package com.quanerex.dto.generic;

import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

public class MCOUserAddressUtil {

	
	/**
	 * A null address or null street number becomes "", which splits into one empty part, so both
	 * getters then return "".
	 */
	private static String[] getMCOAddressParts(UserAddress address){
		String streetNumberWithIntersection = getCleanStreetNumber(address);
		return  streetNumberWithIntersection.split("-");

	}

	private static String getCleanStreetNumber(UserAddress address) {
		String streetNumberWithIntersection = "";		
		if (address != null && address.getStreetNumber() != null) {
			streetNumberWithIntersection = address.getStreetNumber();
		}

		return StringUtils.remove(streetNumberWithIntersection, "#");
	}

	/**
	 * For "#12-34" the "#" is removed, "12-34" splits into ["12", "34"], and "34" is returned.
	 * With more dashes only the second part is kept: "12-34-5" gives "34".
	 */
	public static String getStreetDoorNumber(UserAddress address) {

		String[] addresseParts = getMCOAddressParts(address);

		return addresseParts.length > 1 ? addresseParts[1] : "";

	}

	/**
	 * For "#12-34" returns "12"; with no dash the whole cleaned number is returned.
	 */
	public static String getStreetIntersection(UserAddress address) {

		String[] addresseParts = getMCOAddressParts(address);

		return addresseParts.length > 0 ? addresseParts[0] : "";
	}

	/**
	 * Name "Calle 5", intersection "12" and door "34" give "Calle 5 #12-34". Empty fields still
	 * leave the "#" and "-" in place, and only the outer ends are trimmed.
	 */
	public static String buildStreetLine(EditText streetName,
			EditText streetIntersection, EditText doorNumber) {
		StringBuilder streetAddress = new StringBuilder(streetName.getText().toString());
		streetAddress.append(" #"+streetIntersection.getText().toString());
		streetAddress.append("-"+doorNumber.getText().toString());
		return streetAddress.toString().trim();
	}

	/**
	 * Intersection "12" and door "34" give "#12-34"; the leading space is trimmed away. This form
	 * is what getStreetIntersection and getStreetDoorNumber parse back.
	 */
	public static String buildStreetNumber(EditText doorNumber,
			EditText streetIntersection) {
		StringBuilder streetNumber = new StringBuilder(" #"+streetIntersection.getText().toString());
		streetNumber.append("-" + doorNumber.getText().toString());
		return streetNumber.toString().trim();

	}


}
