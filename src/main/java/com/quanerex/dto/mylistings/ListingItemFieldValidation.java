/*
 * Adds to BaseValidation a way to map a validation's cause to a resource id.
 */
package com.quanerex.dto.mylistings;

import com.quanerex.dto.generic.validations.BaseValidation;

public class ListingItemFieldValidation extends BaseValidation{

    private static final String VALIDATION_RESOURCES_PREFIX = "my_listings_detail_validation_";
    
    /**
     * Parses the cause to find its String resource id.
     * @return
     */
    public static String parseCauseResourceId(ListingItemFieldValidation validation){
        // Cause "Required" gives "my_listings_detail_validation_required"; a null cause throws.
        String resourceId = VALIDATION_RESOURCES_PREFIX + validation.getCause().toLowerCase();
        return resourceId;
    }
    
}
