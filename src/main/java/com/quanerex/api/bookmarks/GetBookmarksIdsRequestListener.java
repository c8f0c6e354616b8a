/*
 * Takes the fetched bookmark array and replaces the current user's stored queue with a new one
 * holding it; a failure only logs and leaves the previous queue in place.
 */
package com.quanerex.api.bookmarks;

import com.quanerex.dto.generic.Bookmark;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GetBookmarksIdsRequestListener implements RequestListener<Bookmark[]> {

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d(GetBookmarksIdsRequestListener.class.getSimpleName(), "Ids update failed");
    }

    @Override
    public void onRequestSuccess(Bookmark[] bookmarks) {
        // A fresh queue is built because BookmarksManager.add stores the queue itself, replacing
        // whatever was there; three fetched bookmarks leave exactly three locally.
        ConcurrentLinkedQueue<Bookmark> remoteBookmarks = new ConcurrentLinkedQueue<Bookmark>();
        remoteBookmarks.addAll(Arrays.asList(bookmarks));
        BookmarksManager.getInstance().add(remoteBookmarks);
        
        Log.d(GetBookmarksIdsRequestListener.class.getSimpleName(), "Ids updated"); 
    }
}
