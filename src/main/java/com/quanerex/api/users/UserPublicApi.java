/*
 * Retrofit call that fetches a public user by numeric id placed in the URL path.
 */
package com.quanerex.api.users;

import com.quanerex.dto.user.PublicUser;

import retrofit.http.GET;
import retrofit.http.Path;

public interface UserPublicApi {

    @GET("/users/{id}")
    PublicUser getUserProfile(@Path("id") long id);

}
