/*
 * Retrofit call that lists the current user's addresses as an array, authenticated by an
 * access-token query parameter.
 */
package com.quanerex.api.users;

import com.quanerex.dto.generic.UserAddress;

import retrofit.http.GET;
import retrofit.http.Query;

public interface UserAddressApi {

    @GET("/users/me/addresses")
    UserAddress[] get(@Query("access_token") String accessToken);

}
