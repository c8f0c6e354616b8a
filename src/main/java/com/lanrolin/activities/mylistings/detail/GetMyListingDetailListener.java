/*
 * Relays the listing detail request's outcome to the MyListingDetailInterface given at
 * construction, logging failures and turning a successful result list into a single Item.
 */
package com.lanrolin.activities.mylistings.detail;

import com.quanerex.dto.item.Item;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class GetMyListingDetailListener implements RequestListener<List>{

    private MyListingDetailInterface mListener;

    GetMyListingDetailListener(MyListingDetailInterface listener) {
        mListener = listener;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.e(GetMyListingDetailListener.class.getSimpleName(), "Listing Detail Request failed");
        mListener.onLoadMyListingDetailFailed();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(List items) {
        // Null and empty lists both count as success with null, which the activity passes on to
        // show as the no-listing view rather than an error.
        if (items != null && items.size() > 0) {
            // The last element is used: with a list of three, the element at index 2 is passed on.
            mListener.onLoadMyListingDetailSuccess((Item)items.get(items.size() - 1));
        } else {
            mListener.onLoadMyListingDetailSuccess(null);
        }
        Log.d(GetMyListingDetailListener.class.getSimpleName(), "Listing Detail Loader");
    }
}
