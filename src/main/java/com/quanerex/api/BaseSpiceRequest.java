/*
 * Base for RoboSpice requests run through Retrofit. A subclass names the result class and the
 * Retrofit interface, says whether the call is authenticated, and may give a base URL in place of
 * the default. Its loadData does the work, and the final loadDataFromNetwork calls it and returns
 * its result unchanged. The retry policy allows no retries, so the first failure is final.
 */
package com.quanerex.api;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.io.Serializable;

public abstract class BaseSpiceRequest<T, R> extends RetrofitSpiceRequest<T,R> implements Serializable{

    /**
     * Used unless the four-argument constructor replaces it.
     */
    private String mBaseUrl = "https://classifieds-mobile.quanerex.com/core";
    private boolean mIsAuthenticated;

    public BaseSpiceRequest(Class<T> clazz, Class<R> retrofitedInterfaceClass, boolean isAuthenticated) {
        super(clazz, retrofitedInterfaceClass);
        mIsAuthenticated = isAuthenticated;
    }

    public BaseSpiceRequest(Class<T> clazz, Class<R> retrofitedInterfaceClass, String baseUrl, boolean isAuthenticated) {
        this(clazz, retrofitedInterfaceClass, isAuthenticated);
        mBaseUrl = baseUrl;
    }

    public String getBaseURL(){
        return mBaseUrl;
    }

    protected abstract T loadData();

    /**
     * Final, so loadData is the only hook a subclass can supply for the network work.
     */
    @Override
    public final T loadDataFromNetwork() throws Exception {
        T result = loadData();

        return result;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // A new policy is returned on each call; a retry count of 0 and a delay of 0 mean a failed
        // request is not run again.
        return new RetryPolicy() {
            @Override
            public int getRetryCount() {return 0;}

            @Override
            public void retry(SpiceException e) { }

            @Override
            public long getDelayBeforeRetry() { return 0; }
        };
}

}
