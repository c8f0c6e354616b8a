package com.quanerex.api;

import android.content.Context;

import com.quanerex.MainApplication;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.authentication.AccessTokenMigrator;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @param <T> The type of the result data.
 */
public abstract class AbstractRequestListener<T> implements PendingRequestListener<T> {
    /**
     * Token captured when the listener is built, so an HTTP error is judged against the token that
     * made the request, not one that replaced it later.
     */
    private String accessTokenAtRequest;

    /**
     * Construct the request listener.
     */
    public AbstractRequestListener() {
        super();
        // Read at construction, so create the listener right before its request for the two to
        // match.
        accessTokenAtRequest = AuthenticationManager.getInstance().getAccessToken();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        if (spiceException != null) {
            // The failure cause is expected to be a RetrofitError; a null or other cause, or one
            // with no HTTP response, skips token handling.
            RetrofitError retrofitError = spiceException.getCause() instanceof RetrofitError
                    ? (RetrofitError) spiceException.getCause() : null;
            if (retrofitError != null) {
                Response response = retrofitError.getResponse();
                if (response != null) {
                    manageError(response);
                }
            }
        }

        // Reached for every failure, even a null exception, and always after any token handling.
        onClientRequestFailure(spiceException);
    }

    private void manageError(Response response) {
        final Context applicationContext = MainApplication.getApplication().getApplicationContext();
        AccessTokenMigrator accessTokenMigrator = new AccessTokenMigrator(
                applicationContext,
                AuthenticationManager.getInstance());
        accessTokenMigrator.manageHttpError(response.getStatus(), accessTokenAtRequest);
    }

    /**
     * Callback of the request listener when a failure was triggered.
     */
    public abstract void onClientRequestFailure(SpiceException exception);

    @Override
    public void onRequestSuccess(T result) {
        onClientRequestSuccess(result);
    }

    /**
     * Callback of the request listener when a success was triggered.
     */
    public abstract void onClientRequestSuccess(T result);
}
