/*
 * Declares one Retrofit PUT call whose whole path comes from the caller unescaped, sending a raw
 * body and the access token as a query parameter.
 */
package com.quanerex.api.authentication;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.EncodedPath;
import retrofit.http.PUT;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

public interface PutService {
    
    @PUT("/{path}")
    Response put(@EncodedPath("path") String endpoint, @Body TypedInput body, @Query("access_token") String access_token);
}
