/*
 * Callback contract for a detailed bookmarks load, reporting either the returned search
 * information or a failure.
 */
package com.quanerex.api.bookmarks;

import com.quanerex.dto.generic.SearchInformation;

public interface BookmarksDetailedInterface {

    public void onBookmarksDetailedSuccess(SearchInformation response);    

    public void onBookmarksDetailedFailed();
}
