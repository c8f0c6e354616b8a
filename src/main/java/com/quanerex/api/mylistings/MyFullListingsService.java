/*
 * Adapts the callbacks of a MyFullListings request to a MyFullListingsServiceInterface. On failure
 * it logs the exception, then tells the listener without passing the exception on. On success it
 * hands the result through. A not-found request is only logged at debug level, and the listener is
 * never told.
 */
package com.quanerex.api.mylistings;

import com.quanerex.api.AbstractRequestListener;
import com.quanerex.dto.mylistings.MyFullListings;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class MyFullListingsService extends AbstractRequestListener<MyFullListings> {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = MyFullListingsService.class.getSimpleName();

    MyFullListingsServiceInterface listener;

    public MyFullListingsService(MyFullListingsServiceInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onClientRequestFailure(SpiceException spiceException) {
        Log.e(TAG, spiceException.getMessage(), spiceException);
        listener.onMyFullListingsRequestFailure();
    }

    @Override
    public void onClientRequestSuccess(MyFullListings myFullListings) {
        listener.onMyFullListingsRequestSuccess(myFullListings);
    }

    @Override
    public void onRequestNotFound() {
        Log.d(TAG, "No pending request found");
    }

}
