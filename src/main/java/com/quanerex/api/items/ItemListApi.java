/*
 * Declares Retrofit endpoints for item listing calls used by ItemRequest. @Path values are
 * substituted into the URL, @Query values are appended as parameters, and @Body objects are sent
 * as the request body.
 */
package com.quanerex.api.items;

import com.quanerex.dto.generic.ItemAdditionalInfo;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.mylistings.ListingResultInfo;
import com.quanerex.dto.syi.ItemToList;

import java.util.ArrayList;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ItemListApi {

    @GET("/items")
    ArrayList<Item> listItems(
            @Query("access_token") String access_token,
            @Query("ids") String ids);

    @POST("/items")
    Item list(
            @Body ItemToList itemToPublish,
            @Query("access_token") String access_token);

    @PUT("/items/{id}")
    ListingResultInfo modify(
            @Path("id") String id,
            @Body ItemToList itemToPublish,
            @Query("access_token") String access_token);

    /**
     * Unlike the other methods here, this call sends no access token.
     */
    @GET("/items/{id}/additional_info")
    ItemAdditionalInfo getAdditionalInfo(@Path("id") String id);
}
