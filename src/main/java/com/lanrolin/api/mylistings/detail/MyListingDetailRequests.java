/*
 * Defines a request that loads the signed-in user's free listings as a raw List by calling the
 * listings API service with the current access token.
 */
package com.lanrolin.api.mylistings.detail;

import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.api.mylistings.ListingsAPI;

import java.util.List;

public class MyListingDetailRequests {

    public static class MyListingDetailRequest extends BaseSpiceRequest<List, ListingsAPI> {

        public MyListingDetailRequest() {
            super(List.class, ListingsAPI.class, true);
        }

        @Override
        public String getBaseURL() {
            return "https://classifieds-mobile.quanerex.com";
        }

        @Override
        protected List loadData() {
            // The token is read when loadData runs, not when the request is built, so the request
            // uses whatever token is current at that moment.
            return getService().myFreeListings(AuthenticationManager.getInstance().getAccessToken());
        }
    }

}
