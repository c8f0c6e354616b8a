/*
 * Base for the older services: each instance owns an MLAPIClient aimed at a default or given base
 * URL and cancels a caller's pending calls through the ServiceManager singleton. Static helpers
 * build paging parameters and classify error text.
 */
package com.quanerex.api;

import com.loopj.android.http.RequestParams;
import com.quanerex.dto.generic.Paging;

@Deprecated
public class BaseService {

	/**
	 * Static, so all subclasses share one TAG, which holds the simple class name of whichever
	 * service was constructed last.
	 */
	protected static String TAG;
	protected MLAPIClient client;

	public BaseService() {
		this.client = new MLAPIClient("https://api.quanerex.com");
		TAG = this.getClass().getSimpleName();
	}

	public BaseService(String baseURL) {
		this.client = new MLAPIClient(baseURL);
		TAG = this.getClass().getSimpleName();
	}

	protected void replaceBaseURL(String baseURL) {
		client.changeBaseURL(baseURL);
	}

	public void cancel(Object caller) {
		ServiceManager.getInstance().remove(caller);
	}

	public static boolean isConnectionError(String error) {
		// Exact, case-sensitive match on the whole message.
		return error.equals("can't resolve host");
	}

	/**
	 * Example: a Paging with offset 20 and limit 10 gives the parameters offset=20 and limit=10,
	 * both as strings.
	 */
	public static RequestParams getPagingParams(Paging dto) {
      RequestParams requestParams = new RequestParams();
      requestParams.put("offset", String.valueOf(dto.getOffset()));
      requestParams.put("limit", String.valueOf(dto.getLimit()));
	  return requestParams;
	}
}
