package com.quanerex.api.items;

import com.quanerex.dto.item.Item;

/**
 * Success receives the same array that ItemService holds, not a copy.
 */
public interface ItemServiceInterface {

    /**
     * This method is called only if the service has results
     */
    void onItemLoaderSuccess(Item[] items);

    /**
     * This method is called when the service is unable to return a result
     */
    void onItemLoaderFailure();
}
