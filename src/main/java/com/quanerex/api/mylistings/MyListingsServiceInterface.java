/*
 * Receives the outcome of a listings request from MyListingsService.
 */
package com.quanerex.api.mylistings;

import com.quanerex.dto.mylistings.MyListings;

public interface MyListingsServiceInterface {

    void onMyListingsRequestSuccess(MyListings myListings);

    void onMyListingsRequestFailure();
}
