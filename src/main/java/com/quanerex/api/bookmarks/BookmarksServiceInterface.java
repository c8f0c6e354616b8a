/*
 * Callback contract through which the add and delete listeners report results to the screen that
 * started the request.
 */
package com.quanerex.api.bookmarks;

public interface BookmarksServiceInterface {

    public void onAddBookmarkSuccess();

    public void onAddBookmarkFailure();

    public void onRemoveBookmarkSuccess(String itemId);

    public void onRemoveBookmarkFailure();
}
