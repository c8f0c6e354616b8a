/*
 * Keeps the signed-in user's bookmarks in the application's shared session map, under a key built
 * from the user id, so each user's list is stored separately. The request listeners feed it: a
 * full fetch replaces the queue, a successful POST appends one bookmark, and a successful DELETE
 * removes matching entries and remembers that id. Screens then ask whether an item is bookmarked,
 * or read the remembered deletion once through getItemMarkedForDeletion, which consumes it.
 */
package com.quanerex.api.bookmarks;

import com.quanerex.MainApplication;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.dto.generic.Bookmark;
import com.quanerex.dto.item.Item;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

public class BookmarksManager {

    private static BookmarksManager sharedInstance = new BookmarksManager();
    /**
     * Id from the most recent remove call; read and reset by getItemMarkedForDeletion.
     */
    private String itemMarkedForDeletion;

    /**
     * Get BookmarksManager as a singleton
     * 
     * @return Singleton BookmarksManager
     */
    public static BookmarksManager getInstance() {
        return sharedInstance;
    }

    private ConcurrentMap<String, Object> getSession()
    {
        final MainApplication application = MainApplication.getApplication();
        return application.getSession();
    }

    /**
     * The key depends on the current user id, so switching users reads a different queue; for
     * example user 42 maps to "42_bookmarks_ids".
     */
    private String getBookmarksSessionKey() {
        return AuthenticationManager.getInstance().getUserId() + "_bookmarks_ids";
    }

    @SuppressWarnings("unchecked")
    private ConcurrentLinkedQueue<Bookmark> getLocalBookmarks() {
        ConcurrentLinkedQueue<Bookmark> bookmarks = (ConcurrentLinkedQueue<Bookmark>) getSession().get(getBookmarksSessionKey());
        // Return a new list in case it is null
        if (bookmarks == null) {
            bookmarks = new ConcurrentLinkedQueue<Bookmark>();
            getSession().put(getBookmarksSessionKey(), bookmarks);
        }

        return bookmarks;
    }

    public void add(Bookmark bookmark) {
        getLocalBookmarks().add(bookmark);
    }

    /**
     * Replaces the stored queue with the given one, kept by reference, so later add or remove
     * calls change that same queue object.
     */
    public void add(ConcurrentLinkedQueue<Bookmark> bookmarks) {
        // No need for getLocalBookmarks() by using put this
        // is always replaced
        getSession().put(getBookmarksSessionKey(), bookmarks);
    }

    /**
     * Remove an item with its id
     * 
     * @param itemId Id of the item to remove
     */
    public void remove(String itemId) {
        ConcurrentLinkedQueue<Bookmark> bookmarks = getLocalBookmarks();
        // ConcurrentLinkedQueue iterators tolerate removal during the loop, and every entry with
        // the id is removed, not just the first.
        for (Bookmark b : bookmarks) {
            if (b.getItemId().equals(itemId)) {
                bookmarks.remove(b);
            }
        }

        // Recorded even when no entry matched the id.
        itemMarkedForDeletion = itemId;
    }

    public void clear()
    {
        // Clears the whole session map, not only this user's bookmarks key, so every other session
        // entry is dropped too.
        getSession().clear();
    }

    public boolean isItemBookmarked(Item item) {
        String itemId = item.getId();

        boolean isBookmarked = false;
        ConcurrentLinkedQueue<Bookmark> bookmarks = getLocalBookmarks();
        for (Bookmark b : bookmarks) {
            if (b.getItemId().equals(itemId)) {
                isBookmarked = true;
                break;
            }
        }

        return isBookmarked;
    }

    /**
     * Returns the last removed id only if it is no longer in the local queue, otherwise null;
     * either way the mark is reset, so a second call returns null until the next remove.
     */
    public String getItemMarkedForDeletion() {
        String item = null;

        if (itemMarkedForDeletion != null) {
            ConcurrentLinkedQueue<Bookmark> bookmarks = getLocalBookmarks();
            for (Bookmark b : bookmarks) {
                // The id was bookmarked again after its removal, so no deletion is reported.
                if (b.getItemId().equals(itemMarkedForDeletion)) {
                    itemMarkedForDeletion = null;
                    return item;
                }
            }

            item = itemMarkedForDeletion;
        }

        itemMarkedForDeletion = null;
        return item;
    }

}
