/*
 * Wraps each ListingsAPI call in a BaseSpiceRequest whose loadData makes the call through
 * getService(). The three listing requests add the access token from AuthenticationManager when
 * they load. They also turn a Paging into offset and limit query values with
 * buildPagingParameters. The price request sends no token. Each request keeps the arguments it was
 * given in its fields, so one instance describes exactly one call.
 */
package com.quanerex.api.mylistings;

import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.generic.Paging;
import com.quanerex.dto.mylistings.ListingPrices;
import com.quanerex.dto.mylistings.MyFullListings;
import com.quanerex.dto.mylistings.MyListings;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ListingsRequests {

    /**
     * Fetches a single listing, selected by item id.
     */
    public static class ListingRequest extends BaseSpiceRequest<MyListings, ListingsAPI> {

        String mItemId;

        public ListingRequest(String itemId) {
            super(MyListings.class, ListingsAPI.class, true);
            mItemId = itemId;
        }

        @Override
        protected MyListings loadData() {
            // Builds a fresh Paging with limit 1 because only one item is wanted. The offset is
            // left at whatever a new Paging holds.
            Paging paging = new Paging();
            paging.setLimit(1);
            Map<String, String> pagingParams = buildPagingParameters(paging);
            return getService().getListing(AuthenticationManager.getInstance().getAccessToken(), pagingParams, mItemId);
        }
    }

    public static class MyListingsRequest extends BaseSpiceRequest<MyListings, ListingsAPI> {

        private Paging mPaging;
        /**
         * Raw status code; loadData maps it to the API's status string with
         * MyListings.getStatusValue.
         */
        private int mListingsStatusCode;

        public MyListingsRequest(Paging paging, int listingsStatusCode) {
            super(MyListings.class, ListingsAPI.class, true);
            mPaging = paging;
            mListingsStatusCode = listingsStatusCode;
        }

        @Override
        protected MyListings loadData() {
            Map<String, String> pagingParams = buildPagingParameters(mPaging);
            MyListings retVal = getService().myListings(AuthenticationManager.getInstance().getAccessToken(), pagingParams,
                    MyListings.getStatusValue(mListingsStatusCode));
            return retVal;
        }
    }

    public static class MyFullListingsRequest extends BaseSpiceRequest<MyFullListings, ListingsAPI> {

        private Paging mPaging;
        private int mListingsStatusCode;

        public MyFullListingsRequest(Paging paging, int listingsStatusCode) {
            super(MyFullListings.class, ListingsAPI.class, true);
            mPaging = paging;
            mListingsStatusCode = listingsStatusCode;
        }

        @Override
        protected MyFullListings loadData() {
            Map<String, String> pagingParams = buildPagingParameters(mPaging);
            // Converts the status the same way as MyListingsRequest, but the result type and the
            // path are the full-info ones.
            MyFullListings retVal = getService().myFullListings(AuthenticationManager.getInstance().getAccessToken(),
                    pagingParams, MyListings.getStatusValue(mListingsStatusCode));
            return retVal;
        }

        /**
         * Sends only this request to a fixed host. The other listing requests keep the inherited
         * base URL.
         */
        @Override
        public String getBaseURL() {
            return "https://classifieds.example/core";
        }
    }

    public static class ItemListingPricesRequest extends BaseSpiceRequest<ListingPrices, ListingsAPI> {

        private String mItemId;
        private BigDecimal mPrice;
        private int mQuantity;
        private String mCurrencyId;

        public ItemListingPricesRequest(final String itemId, final String currencyId,
                                             final BigDecimal price, final int quantity) {
            super(ListingPrices.class, ListingsAPI.class, true);
            mItemId = itemId;
            mPrice = price;
            mQuantity = quantity;
            mCurrencyId = currencyId;
        }

        @Override
        protected ListingPrices loadData() {
            // Unlike the listing requests, this call passes no access token.
            return getService().getItemListingPrices(mItemId, mCurrencyId, mPrice, mQuantity);
        }
    }

    /**
     * Builds the paging query map. For example, offset 20 and limit 10 become
     * {"offset":"20","limit":"10"}. A null paging throws a NullPointerException here.
     */
    private static Map<String, String> buildPagingParameters(Paging paging) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("offset", String.valueOf(paging.getOffset()));
        paramsMap.put("limit", String.valueOf(paging.getLimit()));
        return paramsMap;
    }
}
