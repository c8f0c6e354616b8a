/*
 * Receives parsed search results or a failure signal from SearchService.
 */
package com.quanerex.api.search;

import com.quanerex.dto.generic.SearchInformation;

public interface SearchServiceInterface {
	public abstract void onSearchSuccess(SearchInformation searchInformation);
	public abstract void onSearchFailure();
}
