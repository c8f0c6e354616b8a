/*
 * Declares Retrofit endpoints for the signed-in user's listings and free listings and for an
 * item's listing prices. Retrofit builds each HTTP call from these annotations.
 */
package com.quanerex.api.mylistings;

import com.quanerex.dto.item.Item;
import com.quanerex.dto.mylistings.ListingPrices;
import com.quanerex.dto.mylistings.MyFullListings;
import com.quanerex.dto.mylistings.MyListings;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface ListingsAPI {

    /**
     * Uses the same path as myListings but filters by item_id instead of status. The paging map is
     * merged into the query string, so its keys must not clash with the named parameters.
     */
    @GET("/users/me/items/search")
    MyListings getListing(@Query("access_token") String accessToken,
                          @QueryMap Map<String, String> paging,
                          @Query("item_id") String item_id);

    @GET("/users/me/items/search")
    MyListings myListings(@Query("access_token") String accessToken,
                                       @QueryMap Map<String, String> paging,
                                       @Query("status") String status);

    /**
     * Hits the fullinfosearch path, and its response is parsed as MyFullListings rather than
     * MyListings.
     */
    @GET("/users/me/items/fullinfosearch")
    MyFullListings myFullListings(@Query("access_token") String accessToken,
                                 @QueryMap Map<String, String> paging,
                                 @Query("status") String status);

    @GET("/users/me/items/free_listings")
    List<Item> myFreeListings(@Query("access_token") String accessToken);

    /**
     * The item id goes into the path, while currency, price and quantity are sent as query
     * parameters.
     */
    @GET("/items/{item_id}/listing_prices")
    ListingPrices getItemListingPrices(@Path("item_id") final String itemId,
                                       @Query("currency") final String currencyId,
                                       @Query("price") final BigDecimal price,
                                       @Query("quantity") final int quantity);


}
