/*
 * Base for the callbacks that ConcreteServiceManager drives: response events arrive through
 * onStart, onFinish, onSuccess and onFailure, and success and failure are passed on to the
 * abstract onClientSuccess and onClientFailure hooks. Before the failure hook runs, an HTTP
 * error's status code goes to AccessTokenMigrator together with the access token captured when
 * this callback was built. The service and client held here are what the manager reads to match
 * pending calls by service class and to cancel them. onStart and onFinish do nothing unless
 * overridden.
 */
package com.quanerex.api;

import android.content.Context;

import com.quanerex.MainApplication;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.authentication.AccessTokenMigrator;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

public abstract class AbstractServiceCallback {

	private MLAPIClient client;
	private BaseService service;
    /**
     * Read once in the constructor, so a later failure reports the token that was current when the
     * call was set up, not whichever token is current when the response arrives.
     */
    private String accessTokenAtRequest;

    public AbstractServiceCallback(BaseService service, MLAPIClient client) {
        super();
        this.service = service;
        this.client = client;
        accessTokenAtRequest = AuthenticationManager.getInstance().getAccessToken();
    }

	public MLAPIClient getClient() {
		return client;
	}

  public BaseService getService() {
    return service;
  }

	public void onStart(Object caller) { }

	public void onFinish(Object caller) { }

	public void onSuccess(Object caller, String responseBody, Header[] headers) {
        onClientSuccess(caller, responseBody, headers);
	}

  public void onFailure(Object caller, Throwable error, String content) {

      // Only an HttpResponseException carries a status code; any other error skips token handling
      // but still reaches onClientFailure.
      if (error instanceof HttpResponseException) {
            HttpResponseException httpResponseE = (HttpResponseException) error;
            manageError(httpResponseE);
        }
        onClientFailure(caller, error, content);
	}


    private void manageError(HttpResponseException error) {
        // A new migrator is built from the application context for each failure.
        final Context applicationContext = MainApplication.getApplication().getApplicationContext();
        AccessTokenMigrator accessTokenMigrator = new AccessTokenMigrator(
                applicationContext,
                AuthenticationManager.getInstance());

        accessTokenMigrator.manageHttpError(error.getStatusCode(), accessTokenAtRequest);
    }

    public abstract void onClientSuccess(Object caller, String responseBody, Header[] headers);

    public abstract void onClientFailure(Object caller, Throwable error, String content);

}
