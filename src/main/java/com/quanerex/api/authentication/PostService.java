/*
 * Retrofit service that posts a TypedInput body to a path appended unescaped after the endpoint's
 * leading slash.
 */
package com.quanerex.api.authentication;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.EncodedPath;
import retrofit.http.POST;
import retrofit.mime.TypedInput;

public interface PostService {

    @POST("/{path}")
    Response post(@EncodedPath("path") String path, @Body TypedInput body);
}
