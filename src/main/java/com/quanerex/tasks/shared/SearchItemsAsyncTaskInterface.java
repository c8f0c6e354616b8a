package com.quanerex.tasks.shared;

import com.quanerex.dto.generic.SearchInformation;

/**
 * Callback of SearchItemsAsyncTask. On success setSearchResult comes first, then
 * loadSearchResults; a failure only calls onSearchFailed.
 */
public interface SearchItemsAsyncTaskInterface {

    public void setSearchResult(SearchInformation searchInformation);

    public void loadSearchResults();

    public void onSearchFailed();
}
