/*
 * Retrofit declarations for the user's bookmark list: fetching all bookmarks, adding one by item
 * id sent in the body, and deleting one by item id in the path, each passing the access token as a
 * query parameter.
 */
package com.quanerex.api.bookmarks;

import com.quanerex.dto.generic.Bookmark;
import com.quanerex.dto.generic.ItemId;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface BookmarksPublicApi {

    @GET("/users/me/bookmarks")
    Bookmark[] getBookmarks(@Query("access_token") String accessToken);

    @POST("/users/me/bookmarks")
    Bookmark addBookmark(@Body ItemId itemId, @Query("access_token") String accessToken);

    @DELETE("/users/me/bookmarks/{itemId}")
    Void removeBookmark(@Path("itemId") String itemId, @Query("access_token") String accessToken);
}
