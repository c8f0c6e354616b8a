/*
 * Lists the callbacks a host activity gives the listings fragments: starting plain and full paged
 * requests with a result listener, receiving the results with their numeric status code,
 * refreshing counters, and acting on single listings.
 */
package com.quanerex.activities.mylistings.list;

import com.quanerex.dto.generic.Paging;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.MyFullListings;
import com.quanerex.dto.mylistings.MyListings;
import com.quanerex.dto.mylistings.StatusCounters;
import com.octo.android.robospice.request.listener.RequestListener;

public interface MyListingsListener {

	/**
	 * The status code selects the tab. Results are delivered to the passed listener, which the
	 * fragments build around their own callbacks.
	 */
	void requestListings(Paging paging, int listingStatusCode,
			RequestListener<MyListings> myListingsRequestListener);

	void requestFullListings(Paging paging, int listingStatusCode,
			RequestListener<MyFullListings> myListingsRequestListener);

	void requestListingsFailed();

	void onListingsRequestSuccess(MyListings myListings, int listingStatusCode);

	void onFullListingsRequestSuccess(MyFullListings myListings,
			int listingStatusCode);

	void refreshCounters(StatusCounters statusCounters);

	/**
	 * The passed listener receives edited listings so the calling tab can update its rows.
	 */
	void onListingSelected(Listing listing,
			OnListingModifiedListener listingModifiedListener);

	void validateResellItem(Listing listing);

	void validateUpgradeItem(Listing listing,
			OnListingModifiedListener listingModifiedListener);

	void modifyListingStatus(Listing listing);

	boolean shouldHighlightListing(Listing listing);

	void cleanupHighlatedListing();
}
