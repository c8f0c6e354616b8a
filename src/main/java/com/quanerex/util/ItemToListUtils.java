/*
 * Reads display values from an ItemToList being listed: mileage and year text from its attributes,
 * a real estate title made of property type, operation and nearest location, and a price formatted
 * by CurrenciesService. Attribute lookups scan the whole list, so when several attributes match,
 * the last one wins. A null item or attribute list gives an empty string.
 */
package com.quanerex.util;

import com.quanerex.dto.generic.AttributeCombination;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.services.CurrenciesService;

/**
 * Helper class for methods related to vertical specific items to list
 */
public class ItemToListUtils {


    public static String getKmts(ItemToList itemToList) {
        String kmts = "";

        if (itemToList != null && itemToList.getAttributes() != null) {
            for (AttributeCombination attributeCombination: itemToList.getAttributes()) {
                if (attributeCombination.isKmtsAttribute()) {
                    kmts = attributeCombination.getValueName();
                }
            }
        }
        return kmts;
    }

    public static String getYear(ItemToList itemToList) {
        String year = "";
        
        if (itemToList != null && itemToList.getAttributes() != null) {
            for (AttributeCombination attributeCombination: itemToList.getAttributes()) {
                if (attributeCombination.isYearAttribute()) {
                    year = attributeCombination.getValueName();
                }
            }
        }
        return year;
    }
    
    public static String getTitleForRealEstateListing(ItemToList itemToList) {
        
        String title = "";
        
            if (itemToList != null && itemToList.getAttributes() != null) {
                
                String property = "";
                String operation = "";
                String location = "";
                
                for (AttributeCombination attributeCombination: itemToList.getAttributes()) {
                    if (attributeCombination.isPropertyAttribute()) {
                        property = attributeCombination.getValueName();
                    } else if (attributeCombination.isOperationAttribute()) {
                        // The operation carries its own " - " prefix, as does the location. For
                        // example, property Apartment, operation Rent and neighborhood Downtown
                        // give "Apartment - Rent - Downtown"; with no property the title starts
                        // with " - ".
                        operation = String.format(" - %s", attributeCombination.getValueName());
                    }
                }
    
                if (itemToList.getLocation() != null) {
                    String closestLocation = "";
                    // The neighborhood is preferred over the city; if neither is set, or the name
                    // found is empty, no location part is added.
                    if (itemToList.getLocation().getNeighborhood() != null) {
                        closestLocation = itemToList.getLocation().getNeighborhood().getName();
                    } else if (itemToList.getLocation().getCity() != null) {
                        closestLocation = itemToList.getLocation().getCity().getName();
                    }
    
                    if (closestLocation.isEmpty()) {
                        location = "";
                    } else  {
                        location = String.format(" - %s", closestLocation);
                    }
                }
    
                title = property + operation + location;
            }
        
            return title;
    }

    public static String getFormattedPrice(ItemToList itemToList) {
        String formattedPrice = "";
        
        // Unlike the other methods, this one needs a non-null item; a null price gives an empty
        // string.
        if (itemToList.getPrice() != null) {
            formattedPrice = CurrenciesService.format(itemToList.getPrice(), itemToList.getCurrencyId());
        }
        return formattedPrice;
    }
}
