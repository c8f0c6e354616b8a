/*
 * Declares the Retrofit calls ItemRequest uses to check upgrade conditions for an item and to post
 * the upgrade, which returns the resulting ListingType.
 */
package com.quanerex.api.items;

import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.ListingType;

import java.math.BigDecimal;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UpgradeItemApi {

    /**
     * Every listing attribute travels as a query parameter of the GET. The id fills the path even
     * though it is last in the parameter list. UpgradeItemConditions passes its arguments in this
     * order.
     */
    @GET("/items/{id}/upgrade_conditions")
    ValidatedItem validateItem (
            @Query("access_token") String access_token,
            @Query("price") BigDecimal price,
            @Query("status") String status,
            @Query("available_quantity") Integer availableQuantity,
            @Query("currency_id") String currencyId,
            @Query("category_id") String categoryId,
            @Query("listing_type_id") String listingTypeId,
            @Query("listing_type_name") String listingTypeName,
            @Query("vertical") String vertical,
            @Path("id") String id);

    @POST("/items/{id}/upgrade")
    ListingType upgrade(
        @Path("id") String itemId,
        @Body ItemToList itemToUpgrade,
        @Query("access_token") String access_token);

}
