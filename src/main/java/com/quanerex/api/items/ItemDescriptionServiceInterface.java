package com.quanerex.api.items;

import com.quanerex.dto.generic.ItemDescription;

/**
 * Receives the result of ItemDescriptionService.get. Success may carry null.
 */
public interface ItemDescriptionServiceInterface {

    /**
     * This method is called only if the service has results
     */
    void onItemDescriptionLoaderSuccess(ItemDescription itemDescription);

    /**
     * This method is called when the service is unable to return a result
     */
    void onItemDescriptionLoaderFailure();

}
