/*
 * Callbacks that ListingService invokes when a listing status request succeeds, fails or is not
 * found.
 */
package com.quanerex.api.mylistings;

import com.quanerex.dto.mylistings.ListingResultInfo;

public interface ListingServiceInterface {

    void onListingStatusRequestSuccess(ListingResultInfo listingResultInfo);

    void onListingStatusRequestFailure();

    void onRequestNotFound();
}
