/*
 * Adapts the callbacks of a ListingResultInfo request to a ListingServiceInterface, passing
 * failure, success and not-found straight through. On failure the exception is dropped, so the
 * listener learns only that the request failed, not why.
 */
package com.quanerex.api.mylistings;

import com.quanerex.api.AbstractRequestListener;
import com.quanerex.dto.mylistings.ListingResultInfo;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class ListingService extends AbstractRequestListener<ListingResultInfo> {

    ListingServiceInterface listener;

    public ListingService(ListingServiceInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onClientRequestFailure(SpiceException spiceException) {
        listener.onListingStatusRequestFailure();
    }

    @Override
    public void onClientRequestSuccess(ListingResultInfo listingResultInfo) {
        listener.onListingStatusRequestSuccess(listingResultInfo);
    }

    @Override
    public void onRequestNotFound() {
        listener.onRequestNotFound();
    }

}
