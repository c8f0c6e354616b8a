/*
 * Retrofit declaration for a paged fetch of the user's bookmarks with full details, authenticated
 * by an access token query parameter.
 */
package com.quanerex.api.bookmarks;

import com.quanerex.dto.generic.SearchInformation;

import retrofit.http.GET;
import retrofit.http.Query;

public interface BookmarksMobileApi {

    @GET("/users/me/detailed_bookmarks")
    SearchInformation getDetailedBookmarks(@Query("offset") int offset, @Query("limit") int limit, @Query("access_token") String accessToken);

}
