/*
 * Turns an Item plus one edited ListingItemField into an ItemToList and stores it on a wrapped
 * List, marking that list as being in the modify flow. The field's id selects what is copied:
 * title, price with currency, status, description, or pictures. Pictures go to the list's photo
 * list instead of the item. decorate mutates and returns the same List instance given to the
 * constructor; after dismiss clears it, decorate throws NullPointerException.
 */
package com.quanerex.dto.mylistings;

import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.PhotoItem;

import java.util.ArrayList;
import java.util.Arrays;

public class ListDecorator {

    private static final String FIXED_FIELD_PRICE = "price";   
    public static final String FIXED_FIELD_DESCRIPTION = "description"; 
    private static final String FIXED_FIELD_TITLE = "title";     
    public static final String FIXED_FIELD_STATUS = "status";
    public static final String FIXED_FIELD_PICTURES = "pictures";
    
    private List mDecoratedList;
    
    
    public ListDecorator(List list) {
        mDecoratedList = list;
    }
    
    /**
     * Add modified item to the list. Set onModifyFlow flag to true.
     *
     * @param itemToModify The item that will be modified (i.e. photo, title...).
     * @return The list added modifications to the item.
     */
    public List decorate(Item itemToModify, ListingItemField fieldsToModify) {
        // Both setters act on the wrapped list itself, so any caller holding the same List sees
        // these changes.
        mDecoratedList.setItemToList(convertItem(itemToModify, fieldsToModify));
        mDecoratedList.setOnModifyFlow(true);
        return mDecoratedList;
    }
    
    /**
     * Convert an item in an user item to list.
     *
     * @param itemToModify The selected item to modify
     * @return The item converted to a user item to list.
     */
    private ItemToList convertItem(Item itemToModify, ListingItemField field) {
        ItemToList convertedItem = new ItemToList();

        convertedItem.setId(itemToModify.getId());
        // Only the id is always copied; available quantity is cleared to null.
        convertedItem.setAvailableQuantity(null);

        // Ids are matched exactly and only one field is handled per call. An id matching none of
        // these cases yields an item with just the id and any attributes.
        if (FIXED_FIELD_TITLE.equals(field.getId())) {
            convertedItem.setTitle(itemToModify.getTitle());
        }

        if (FIXED_FIELD_PRICE.equals(field.getId())) {
            convertedItem.setPrice(itemToModify.getPrice());
            convertedItem.setCurrencyId(itemToModify.getCurrencyId());
        }

        if (FIXED_FIELD_STATUS.equals(field.getId())) {
            convertedItem.setStatus(itemToModify.getStatus());
        }

        if (FIXED_FIELD_DESCRIPTION.equals(field.getId())) {
            // The description text comes from the field's value, not the item. When the item
            // already has descriptions, the first one's id is attached to it.
            convertedItem.setDescription(ItemToList.getDescriptionDTO(field.getValue()));
            //if there is uploaded description add id 
            if(itemToModify.hasDescriptions()){
                convertedItem.getDescription().setId(itemToModify.getDescriptions()[0].getId());
            }
        }
        
        if (FIXED_FIELD_PICTURES.equals(field.getId())) {            
            ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
            // For the pictures field, getPictures must be non-null. Each Picture becomes a
            // PhotoItem holding its id and url, and the result replaces the list's photo list.
            for(int i = 0; i < field.getPictures().length ; i++){
                PhotoItem photoItem = new PhotoItem();
                photoItem.setId(field.getPictures()[i].getId());
                photoItem.setPhotoPath(field.getPictures()[i].getUrl());
                photoItems.add(photoItem);
            }
            mDecoratedList.setPhotoList(photoItems);
        }        

        convertedItem.setAcceptsMercadopago(null);

        //Attributes are only copied when the item has no variations
        if(itemToModify.getVariations() == null || itemToModify.getVariations().length <= 0) {
            ArrayList<AttributeCombination> combs = new ArrayList<AttributeCombination>();
            
            // This runs only when the item has no variations. getAttributes must then be non-null,
            // since Arrays.asList throws on a null array.
            ArrayList<Attribute> appliedAttrs = new ArrayList<Attribute>(Arrays.asList(itemToModify.getAttributes()));
                                                
            if ( appliedAttrs != null  ) {
                for (Attribute attr : appliedAttrs) {
                        AttributeCombination comb = new AttributeCombination();
                        comb.setId(attr.getId());
                        comb.setValueName(attr.getValueName());
                        combs.add(comb);
                    }
            }
            // Attributes are set only when at least one was found, so an item with an empty
            // attribute array leaves them unset.
            if(combs.size() > 0)
                convertedItem.setAttributes(combs.toArray(new AttributeCombination[0]));
        }
        return convertedItem;
    }

    public void dismiss() {
        this.mDecoratedList = null;
    }

}
