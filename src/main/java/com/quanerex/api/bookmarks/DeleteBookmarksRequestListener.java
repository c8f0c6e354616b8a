/*
 * Handles the outcome of a bookmark DELETE: on success it removes the id from BookmarksManager
 * before telling the caller, and on failure it only logs and notifies. The caller is held weakly
 * so a pending request does not keep it alive, and each handler clears the reference after use, so
 * only the first callback reaches it.
 */
package com.quanerex.api.bookmarks;

import com.quanerex.android.logging.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

public class DeleteBookmarksRequestListener implements RequestListener<String> {

    private WeakReference<BookmarksServiceInterface> caller;

    public DeleteBookmarksRequestListener(BookmarksServiceInterface caller) {
        this.caller = new WeakReference<BookmarksServiceInterface>(caller);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.i(DeleteBookmarksRequestListener.class.getSimpleName(), "Bookmarks DELETE request failed");
        BookmarksServiceInterface target = caller.get();
        if (target != null) {
            target.onRemoveBookmarkFailure();
        }
        caller.clear();
    }

    @Override
    public void onRequestSuccess(String itemId) {
        Log.i(DeleteBookmarksRequestListener.class.getSimpleName(), "Deleted Bookmark: " + itemId);

        // Local removal happens even when the caller is gone, keeping the session list in step
        // with the server.
        BookmarksManager.getInstance().remove(itemId);

        BookmarksServiceInterface target = caller.get();
        if (target != null) {
            target.onRemoveBookmarkSuccess(itemId);
        }
        caller.clear();
    }
}
