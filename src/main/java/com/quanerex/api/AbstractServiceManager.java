package com.quanerex.api;

import com.loopj.android.http.RequestParams;

/**
 * Keeps the in-flight calls of each caller so they can be cancelled together.
 */
public abstract class AbstractServiceManager {

	public abstract boolean isServiceCallPendingForClass(Object key, Class<?> serviceClass);

	/**
	 * Register a new service call to catch and cancel it.
	 */
	public abstract void register(Object caller, AbstractServiceCallback callback);

	/**
	 * Replace the caller with the given hash code of a registered call with a new caller.
	 */
	public abstract void replace(int callerHashCode, Object caller);

	/**
	 * Removes and cancels all calls for the given key
	 * @return true if the caller was registered, false otherwise
	 */
	public abstract boolean remove(Object caller);

	/**
	 * Removes and cancels a call for the given key and callback
	 * @return true if there are no more concurrent calls registered for the given caller, false otherwise
	 */
	public abstract boolean remove(Object caller, AbstractServiceCallback callback);

	/**
	 * The request methods register the call under the caller before sending it.
	 */
	public abstract void get(String url, RequestParams requestParams, Object caller, AbstractServiceCallback callback, boolean isAuthenticated);

	public abstract void post(String url, RequestParams requestParams, Object caller, AbstractServiceCallback callback, boolean isAuthenticated);

	public abstract void post(String url, String bodyAsJSON, Object caller, AbstractServiceCallback callback, boolean isAuthenticated);

	/**
	 * Takes no caller or callback, so this call is never registered and cannot be cancelled
	 * through remove.
	 */
	public abstract void delete(String url, MLAPIClient client, boolean isAuthenticated);

    public abstract void delete(String url, Object caller, AbstractServiceCallback callback, boolean isAuthenticated);

	public abstract void put(String url, RequestParams requestParams, Object caller, AbstractServiceCallback callback, boolean isAuthenticated);

    public abstract void put(String url, String body, Object caller, AbstractServiceCallback callback, boolean isAuthenticated);
}
