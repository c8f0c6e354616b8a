/*
 * Wraps each bookmark call as a BaseSpiceRequest that names its response type, the Retrofit
 * interface and a base URL, while loadData runs the call with the current access token. The three
 * calls on the public API share one host, and the detailed list goes to a separate mobile host.
 * POST and DELETE send an analytics event only after the network call returns, so a thrown error
 * skips the event. The listeners in this package take these results and update BookmarksManager.
 */
package com.quanerex.api.bookmarks;

import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.generic.Bookmark;
import com.quanerex.dto.generic.ItemId;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.tracking.AbstractGAWrapper;
import com.quanerex.tracking.GAWrapper;


public class BookmarksRequests {

    public static class GetBookmarksIdsRequest extends BaseSpiceRequest<Bookmark[], BookmarksPublicApi> {

        public GetBookmarksIdsRequest() {
            super(Bookmark[].class, BookmarksPublicApi.class, true);
        }

        @Override
        public String getBaseURL() {
            return "https://api.marketplace.example";
        }

        @Override
        protected Bookmark[] loadData() {
            // Returns the full bookmark array, which GetBookmarksIdsRequestListener turns into the
            // session queue.
            return getService().getBookmarks(AuthenticationManager.getInstance().getAccessToken());
        }
    }

    public static class PostBookmarksRequest extends BaseSpiceRequest<Bookmark, BookmarksPublicApi> {

        String itemId;

        public PostBookmarksRequest(String itemId) {
            super(Bookmark.class, BookmarksPublicApi.class, true);
            // The id is wrapped in an ItemId body only when loadData runs, not at construction.
            this.itemId = itemId;
        }

        @Override
        public String getBaseURL() {
            return "https://api.marketplace.example"; 
        }

        @Override
        protected Bookmark loadData() {
            
            Bookmark bookmark = getService().addBookmark(new ItemId(itemId), AuthenticationManager.getInstance().getAccessToken());
            GAWrapper.sendEventHit("ADD_FAVORITE", "ITEM", AbstractGAWrapper.createCustomDimensions(null, null));
            
            return bookmark;
        }
    }
    
    public static class DeleteBookmarksRequest extends BaseSpiceRequest<String, BookmarksPublicApi> {

        String itemId;

        public DeleteBookmarksRequest(String itemId) {
            // The response type is String because loadData hands back the deleted item id itself
            // instead of the server's Void result, which lets the listener remove that id locally.
            super(String.class, BookmarksPublicApi.class, true);
            this.itemId = itemId;
        }

        @Override
        public String getBaseURL() {
            return "https://api.marketplace.example";
        }

        @Override
        protected String loadData() {
            // A RetrofitError from the DELETE fails the request, so the listener does not remove
            // the item locally. The tracking hit is sent only after the DELETE returns.
            getService().removeBookmark(itemId, AuthenticationManager.getInstance().getAccessToken());
            
            GAWrapper.sendEventHit("DELETE_FAVORITE", "ITEM", AbstractGAWrapper.createCustomDimensions(null, null));
            return itemId;
        }
    }

    public static class DetailedBookmarksRequest extends BaseSpiceRequest<SearchInformation, BookmarksMobileApi> {

        int offset;
        int limit;

        public DetailedBookmarksRequest(int offset, int limit) {
            // Offset and limit are passed unchanged as query parameters of the same names.
            super(SearchInformation.class, BookmarksMobileApi.class, true);

            this.offset = offset;
            this.limit = limit;
        }

        @Override
        public String getBaseURL() {
            // A different host and path prefix from the other three requests, matching
            // BookmarksMobileApi.
            return "https://classifieds-mobile.marketplace.example/core";
        }

        @Override
        protected SearchInformation loadData() {
            return getService().getDetailedBookmarks(offset, limit, AuthenticationManager.getInstance().getAccessToken());
        }
    }
}
