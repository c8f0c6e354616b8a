/*
 * Retrofit calls for the signed-in user: read and update the account, fetch listing options for a
 * planned listing, and read list conditions for a vertical. Every call passes the access token as
 * a query parameter.
 */
package com.quanerex.api.users;

import com.quanerex.dto.syi.ListingOptions;
import com.quanerex.dto.user.SellerData;
import com.quanerex.dto.user.User;

import java.math.BigDecimal;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface UserApi {

    @GET("/users/me")
    User me(@Query("access_token") String accessToken);

    /**
     * Overload of me that sends SellerData as the PUT body and returns the updated User.
     */
    @PUT("/users/me")
    User me(@Body SellerData user, @Query("access_token") String accessToken);

    /**
     * kilometers and year are boxed Integers, so a null value makes Retrofit leave that query
     * parameter out. The int quantity and the boolean filterFree are always sent.
     */
    @GET("/users/me/listing_options")
    ListingOptions listingOptions(@Query("quantity") int quantity,
                                  @Query("category_id") String categoryId,
                                  @Query("currency_id") String currencyId,
                                  @Query("price") BigDecimal price,
                                  @Query("filter_free") boolean filterFree,
                                  @Query("vertical") String vertical,
                                  @Query("kilometers") Integer kilometers,
                                  @Query("year") Integer year,
                                  @Query("access_token") String accessToken);

    /**
     * Returns the list conditions as a User for the given vertical.
     */
    @GET("/users/me/list_conditions")
    User listConditions(@Query("access_token") String accessToken,
                        @Query("vertical") String vertical);

}
