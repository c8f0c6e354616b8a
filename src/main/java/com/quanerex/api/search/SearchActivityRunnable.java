/*
 * Parses search response content on whatever thread runs it, then delivers success or failure on
 * the activity's UI thread, casting the activity to SearchServiceInterface.
 */
package com.quanerex.api.search;

import android.app.Activity;

import com.quanerex.dto.generic.SearchInformation;

public class SearchActivityRunnable implements Runnable {

	private String mContent;
	private Activity mActivity;

	public SearchActivityRunnable(String content, Activity activity) {

		mContent = content;
		mActivity = activity;
	}

	@Override
	public void run() {
		final SearchInformation searchInformation = SearchService.parseResponse(mContent);
		// With a null activity the content is still parsed, but nobody is notified.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (searchInformation != null) {
						((SearchServiceInterface) mActivity).onSearchSuccess(searchInformation);
					} else {
						((SearchServiceInterface) mActivity).onSearchFailure();
					}
				}
			});
		}
	}
}
