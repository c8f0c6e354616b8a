package com.lanrolin.activities.mylistings.detail;

import com.quanerex.dto.item.Item;

/**
 * Implemented by the view that displays a listing. The detail activity casts its layout fragment
 * to this type.
 */
public interface MyListingDetailListener {

    /**
     * Show Listing Detail.
     *
     * @param item The listing to show, or null when there is none.
     */
    void show(Item item);

}
