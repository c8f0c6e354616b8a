/*
 * Handles the outcome of a bookmark POST and reports it to a weakly held caller. On success it
 * stores the returned bookmark in BookmarksManager and records an ASO event; on failure it reads
 * the error body and treats the server's already-following message as success, since the item is
 * bookmarked either way. The caller reference is cleared after one callback.
 */
package com.quanerex.api.bookmarks;

import com.quanerex.aso.ASOEventType;
import com.quanerex.aso.ASOManager;
import com.quanerex.dto.generic.Bookmark;
import com.quanerex.android.logging.Log;
import com.quanerex.util.RetrofitUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBookmarksRequestListener implements RequestListener<Bookmark> {

    private WeakReference<BookmarksServiceInterface> caller;

    public PostBookmarksRequestListener(BookmarksServiceInterface caller) {
        this.caller = new WeakReference<BookmarksServiceInterface>(caller);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        JSONObject bodyObject = RetrofitUtil.parseErrorBody(spiceException);

        BookmarksServiceInterface callback = caller.get();
        // With no caller left nothing else is done, and the reference is not cleared on this path.
        if (callback == null) {
            return;
        }

        try {
            if (bodyObject != null && bodyObject.getString("message") != null) {
                // an existing bookmark is detected by the error message text
                if("You are already following this item.".equals(bodyObject.getString("message"))) {
                    Log.i(PostBookmarksRequestListener.class.getSimpleName(), "You are already following this item.");
                    // we should say it succeeded as it is already added
                    callback.onAddBookmarkSuccess();
                } else {
                    callback.onAddBookmarkFailure();
                }
            } else {
                // other error, normal error
                callback.onAddBookmarkFailure();
            }
        } catch (JSONException e) {
            // A body without a message key makes getString throw, which lands here and is reported
            // as a failure.
            callback.onAddBookmarkFailure();
        }
        caller.clear();
    }

    @Override
    public void onRequestSuccess(Bookmark bookmark) {
        Log.i(PostBookmarksRequestListener.class.getSimpleName(), "Bookmark: " + bookmark.getItemId() + ", " + bookmark.getBookmarkedDate().toString());

        // Only a real success adds the bookmark locally; the already-following path above reports
        // success without touching BookmarksManager.
        BookmarksManager.getInstance().add(bookmark);
        ASOManager.getInstance().addEvent(ASOEventType.ITEM_BOOKMARKED);

        BookmarksServiceInterface callback = caller.get();
        if (callback != null) {
            callback.onAddBookmarkSuccess();
        }
        caller.clear();
    }
}
