/*
 * Holds a field's mode and cause, with constants for the known modes and for the html description
 * cause, and maps a cause to a resource id.
 */
package com.quanerex.dto.mylistings;

import java.io.Serializable;

public class ListingItemFieldStatus implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public static final String EDITABLE_STATUS = "editable";
    public static final String NOT_EDITABLE_STATUS = "not_editable";
    public static final String READ_ONLY_STATUS = "read_only";
    public static final String HTML_DESCRIPTION_CAUSE = "html_description";
    private static final String RESTRICTION_RESOURCES_PREFIX = "my_listings_detail_restriction_";
    
    private String mode;
    private String cause;
    
    public String getMode() {
        return mode;
    }
    
    public void setMode(String mode) {
        this.mode = mode;
    }
    
    public String getCause() {
        return cause;
    }
    
    /**
     * Parses the cause to find its String resource id
     * @param status
     * @return
     */
    public static String parseCauseResourceId(ListingItemFieldStatus status){
        // Builds a resource id from the prefix and the lower-cased cause; for example, cause
        // "HTML_DESCRIPTION" gives "my_listings_detail_restriction_html_description". A null
        // status or cause throws.
        String resourceId = RESTRICTION_RESOURCES_PREFIX + status.getCause().toLowerCase();
        return resourceId;
    }
    
    public void setCause(String cause) {
        this.cause = cause;
    }
    
    public boolean isEditable() {
        // This is an exact, case-sensitive match on "editable", so "not_editable" and "read_only"
        // give false, and a null mode throws NullPointerException.
        return mode.equals(EDITABLE_STATUS) ? true : false;
    }
}
