package com.quanerex.dto.mylistings;

import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.syi.Picture;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This object represents a listed field and brings information 
 * about its status and behaviour in different actions and modes
 *
 */

public class ListingItemField extends Attribute implements Serializable{

    /**
     * Pictures field
     */
    public static final String PICTURES_FIELD_ID = "pictures";
    
    /**
     * Price field
     */
    public static final String PRICE_FIELD_ID = "price";
    
    /**
     * Title field
     */
    public static final String TITLE_FIELD_ID = "title";
    
    /**
     * Description field
     */
    public static final String DESCRIPTION_FIELD_ID = "description";
    public static final String PHONE_FIELD_ID = "phone";
    
    /**
     * Available quantity field
     */
    public static final String AVAILABLE_QUANTITY_FIELD_ID = "available_quantity";
    
    /**
     * Fixed field type
     */
    public static final String FIXED_FIELD_TYPE = "fixed";
    
    /**
     * Attribute field type
     */
    public static final String ATTRIBUTE_FIELD_TYPE = "attribute";
    
    private ListingItemFieldStatus status;
    private ArrayList<ListingItemFieldValidation> validations;
    /**
     * For the description field, value carries the new description text, and pictures carries the
     * new pictures for the pictures field.
     */
    private String value;
    private String[] currencies;
    private String id;
    private String type;
    private Picture[] pictures;
    private static final long serialVersionUID = 1L;
    
    /**
     * Get field identificator. The id is unique field identifier.
     *
     * @return Field id
     */
    @Override
    public String getId() {
        // Overrides Attribute's accessor with this class's own fields, so calls made through an
        // Attribute reference read and write these values.
        return id;
    }
    
    /**
     * Set field identificator
     *
     * @param id Field id
     */
    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get field type: fixed or attribute.
     *
     * @return Field type
     */    
    @Override
    public String getType() {
        return type;
    }
    
    /**
     * Set field type: fixed or attribute.
     *
     * @param type Field type
     */    
    @Override
    public void setType(String type) {
        this.type = type;
    }
    
    public ListingItemFieldStatus getStatus() {
        return status;
    }
    
    public void setStatus(ListingItemFieldStatus status) {
        this.status = status;
    }
    
    public ArrayList<ListingItemFieldValidation> getValidations() {
        return validations;
    }
    
    public void setValidations(ArrayList<ListingItemFieldValidation> validations) {
        this.validations = validations;
    }
    
    
    
    public String[] getCurrencies() {
        return currencies;
    }
    
    public void setCurrencies(String[] currencies) {
        this.currencies = currencies;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Picture[] getPictures() {
        return pictures;
    }

    public void setPictures(Picture[] pictures) {
        this.pictures = pictures;
    }

    /**	
     * 
     * Check if some item has a description which has HTML content and can't be edited.
     * in Items Listings
     * @return true if it has a non editable description
     */
	public boolean hasHtmlDescription() {
        // Only the description field can report HTML, and id must be non-null. The cause is
        // matched with contains, so any cause text that includes html_description counts.
        boolean hasNonEditableDescription = false;
        
        if(id.equals(DESCRIPTION_FIELD_ID)){
            if( status != null && status.getCause() != null){
                hasNonEditableDescription = status.getCause().contains(ListingItemFieldStatus.HTML_DESCRIPTION_CAUSE); 
            }
        }
        return hasNonEditableDescription;
	}
	
}
