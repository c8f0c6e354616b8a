/*
 * Callbacks through which a home fragment asks its host to log in or to show search.
 */
package com.quanerex.activities.home;

public interface HomeFragmentInterface {

	public abstract void OnLogin();

	public abstract void OnShowSearchView();

}
