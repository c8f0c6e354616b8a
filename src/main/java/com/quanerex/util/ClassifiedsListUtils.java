/*
 * Builds a free-text search address for a classified listing: the street name with the street
 * number rounded down to hundreds, then the listed item's city when known, then the configured
 * country name, joined by commas.
 */
package com.quanerex.util;

import com.quanerex.dto.syi.classifieds.ClassifiedsList;
import com.quanerex.services.CountryConfig;

/**
 * Helper class for classifieds related methods
 */
public class ClassifiedsListUtils {

    public static String getSearchAddress(final ClassifiedsList classifiedsList) {

        // Rounds down to the hundred, e.g. 1234 becomes 1200; numbers below 100 give 0, which is
        // then left out.
        final int streetNumber = (int) (Math.floor(classifiedsList.getAddressStreetNumber() / 100) * 100);
        final String streetNumberDesc = streetNumber == 0 ? "" : String.valueOf(streetNumber);
        final String streetName = String.format("%s %s", classifiedsList.getAddressStreetName(), streetNumberDesc).trim();

        String cityDesc = "";
        if (classifiedsList.getItemToList() != null && classifiedsList.getItemToList().getLocation() != null
        && classifiedsList.getItemToList().getLocation().getCity() != null) {
            cityDesc = cityDesc + ", " + classifiedsList.getItemToList().getLocation().getCity().getName();
        }
        final String countryNameDesc = ", " + CountryConfig.getInstance().getName();

        return String.format("%s%s%s", streetName, cityDesc, countryNameDesc).trim();
    }
}
