/*
 * Declares the Retrofit calls ItemRequest uses to read an item's relist conditions and to post the
 * relist, both keyed by the item id in the path.
 */
package com.quanerex.api.items;

import com.quanerex.dto.item.Item;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.syi.ItemToList;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RelistItemApi {

    @GET("/items/{id}/relist_conditions")
    ValidatedItem validateItem (
        @Query("access_token") String access_token,
        @Path("id") String id);

    @POST("/items/{id}/relist")
    Item relist (@Path("id") String itemId,
                 @Body ItemToList itemToRelist,
                 @Query("access_token") String access_token);

}
