/*
 * Adapts the callbacks of a MyListings request to a MyListingsServiceInterface. A failure is
 * logged with its exception and then reported to the listener without it, and a success passes the
 * result through.
 */
package com.quanerex.api.mylistings;

import com.quanerex.api.AbstractRequestListener;
import com.quanerex.dto.mylistings.MyListings;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class MyListingsService extends AbstractRequestListener<MyListings> {

    private static final String TAG = MyListingsService.class.getSimpleName();

    MyListingsServiceInterface listener;

    public MyListingsService(MyListingsServiceInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onClientRequestFailure(SpiceException spiceException) {
        Log.e(TAG, spiceException.getMessage(), spiceException);
        listener.onMyListingsRequestFailure();
    }

    @Override
    public void onClientRequestSuccess(MyListings myListings) {
        listener.onMyListingsRequestSuccess(myListings);
    }

    /**
     * Only logged; the interface has no not-found callback, so the listener hears nothing in this
     * case.
     */
    @Override
    public void onRequestNotFound() {
        Log.d(TAG, "No pending request found");
    }

}
