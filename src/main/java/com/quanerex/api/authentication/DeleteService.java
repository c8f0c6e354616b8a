/*
 * Retrofit 1 interface that sends a DELETE to a given API path with the access token as query
 * parameter, returning the raw response.
 */
package com.quanerex.api.authentication;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.EncodedPath;
import retrofit.http.Query;

public interface DeleteService {

    /**
     * EncodedPath inserts endpoint without escaping, so a multi-segment path such as "users/5"
     * fills the single placeholder.
     */
    @DELETE("/{path}")
    Response delete(@EncodedPath("path") String endpoint, @Query("access_token") String access_token);
}
