/*
 * Receives the outcome of a full listings request from MyFullListingsService.
 */
package com.quanerex.api.mylistings;

import com.quanerex.dto.mylistings.MyFullListings;

public interface MyFullListingsServiceInterface {

    void onMyFullListingsRequestSuccess(MyFullListings myFullListings);

    void onMyFullListingsRequestFailure();
}
