/*
 * Retrofit call that fetches the current user's classified listing options for a category and a
 * listing type, with the access token sent as a query parameter.
 */
package com.quanerex.api.users;

import com.quanerex.dto.syi.classifieds.ClassifiedListingOptions;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ClassifiedUserApi {

    @GET("/users/me/listing_options")
    ClassifiedListingOptions listingOptions(@Query("category_id") String categoryId,
                                            @Query("listing_type_id") String listingTypeId,
                                            @Query("access_token") String accessToken);
}
