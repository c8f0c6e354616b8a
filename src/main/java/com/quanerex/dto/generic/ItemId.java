/*
 * Immutable wrapper carrying one item id string, set only through the constructor.
 */
package com.quanerex.dto.generic;

public class ItemId {

    String item_id;

    public ItemId(String item_id){
       this.item_id = item_id;
    }

    public String getItem_id() {
        return item_id;
    }
}
