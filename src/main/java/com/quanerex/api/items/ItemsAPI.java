/*
 * Declares Retrofit endpoints for creating, updating and paying for item listings.
 * ItemRequest.PayItem calls pay, with the item id in the path and the PayListing as the request
 * body.
 */
package com.quanerex.api.items;

import com.quanerex.dto.checkout.PaymentPreference;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.mylistings.PayListing;
import com.quanerex.dto.syi.ItemToList;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ItemsAPI {

    @POST("/items")
    Item list(
            @Body ItemToList itemToPublish,
            @Query("access_token") String access_token);

    /**
     * Maps the PUT response to Item, whereas ItemListApi maps the same path to ListingResultInfo.
     */
    @PUT("/items/{id}")
    Item modify(
            @Path("id") String id,
            @Body ItemToList itemToPublish,
            @Query("access_token") String access_token);

    @POST("/items/{id}/pay")
    PaymentPreference pay(
            @Path("id") String itemId,
            @Body PayListing payListing,
            @Query("access_token") String access_token);
}
