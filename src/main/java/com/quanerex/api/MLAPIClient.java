package com.quanerex.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.authentication.core.Session;
import com.loopj.android.http.PersistentCookieStore;
import com.quanerex.services.CountryConfig;
import com.quanerex.android.logging.Log;
import com.quanerex.util.TracingRunnable;
import com.splunk.mint.Mint;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.springframework.http.HttpMethod;

/**
 * Creates an ApiClient. This client will run all request services
 */
@Deprecated
public class MLAPIClient {
    private AsyncHttpClient client;
    private String baseURL;
    private static final String ML_API_ACCESS_TOKEN_KEY="access_token";
    /**
     * Resolved once when the class loads, so MainApplication must already exist before the first
     * MLAPIClient is used. Every request is tagged with this same context.
     */
    private static final Context context = MainApplication.getApplication().getApplicationContext();
    /**
     * Shared by all instances; each construction overwrites it with the simple name of the class
     * being built.
     */
    private static String TAG;

    public MLAPIClient(String baseURL) {
        init(baseURL);
    }
    
    public void disableRedirection() {
    	client.setEnableRedirects(false);
    }
    
    public void enableRedirection() {
    	client.setEnableRedirects(true);
    }

    /**
     * Headers are fixed here for the life of the instance. A session or device profile that
     * appears later only takes effect once a new MLAPIClient is built.
     */
    private void init(final String baseURL) {
        TAG     = this.getClass().getSimpleName();
        client  = getConfiguredHttpClient();
        this.baseURL = baseURL;
    }

    public void changeBaseURL(String newUrl) {
        this.baseURL = newUrl;
    }

    /**
     * Cancels the requests on Activity / Fragment Lifecycle
     */
    public void cancel() {
        // Every request uses the same application context, so this cancels all of this client's
        // pending requests, not only those of one screen. Running requests may be interrupted.
        client.cancelRequests(context, true);
    }

    /**
     * Executes a standar GET
     *
     * @param url Request URL
     * @param params Request URL Params
     * @param responseHandler Response Handler which will be notified of request status
     * @param isAuthenticated Sets if the request will be signed with an access token
     */
    public void get(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler, boolean isAuthenticated) {
        execute(url, params, responseHandler, isAuthenticated, HttpMethod.GET);
    }

    public void put(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler, boolean isAuthenticated) {
        execute(url, params, responseHandler, isAuthenticated, HttpMethod.PUT);
    }
    
    public void delete(final String url, final AsyncHttpResponseHandler responseHandler, boolean isAuthenticated) {
        execute(url, null, responseHandler, isAuthenticated, HttpMethod.DELETE);
    }

    /**
     * Executes a standar POST
     *
     * @param url Request URL
     * @param params Request URL Params
     * @param responseHandler Response Handler which will be notified of request status
     * @param isAuthenticated Sets if the request will be signed with an access token
     */
	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler, final boolean isAuthenticated) {
        execute(url, params, responseHandler, isAuthenticated, HttpMethod.POST);
    }

    /**
     * Sends the body as UTF-8 with content type application/json. It runs on a new thread, so
     * errors reach responseHandler.sendFailureMessage instead of being thrown. A null bodyAsJson
     * also ends up there as a failure.
     */
    public void put(final String url, final String bodyAsJson, final AsyncHttpResponseHandler responseHandler, final boolean isAuthenticated) {
        new Thread(new TracingRunnable() {
            @Override
            public void run() {
                String newUrl = getAbsoluteUrl(url, isAuthenticated, HttpMethod.PUT);
                Log.d("MLAPIClient", url+" / "+bodyAsJson);
                try {
                    ByteArrayEntity entity = new ByteArrayEntity(bodyAsJson.getBytes("UTF-8"));
                    client.put(context, newUrl, entity , "application/json" ,responseHandler);
                } catch (Exception e) {
                    // Replaces the worker thread's stack with the one TracingRunnable supplies
                    // before reporting.
                    e.setStackTrace(this.getLastStackTrace());
                    responseHandler.sendFailureMessage(0, null, null, e);
                    Mint.logExceptionMessage("SiteId",   CountryConfig.getInstance().getSiteId(), e);
                }
            }
        }).start();
    }

    public void post(final String url, final String bodyAsJson, final AsyncHttpResponseHandler responseHandler, final boolean isAuthenticated) {
        new Thread(new TracingRunnable() {
            @Override
            public void run() {
                String newUrl = getAbsoluteUrl(url, isAuthenticated, HttpMethod.POST);
                Log.d("MLAPIClient", url+" / "+bodyAsJson);
                try {
                    ByteArrayEntity entity = new ByteArrayEntity(bodyAsJson.getBytes("UTF-8"));
                    client.post(context, newUrl, entity , "application/json" ,responseHandler);
                } catch (Exception e) {
                    e.setStackTrace(this.getLastStackTrace());
                    responseHandler.sendFailureMessage(0, null, null, e);
                    Mint.logExceptionMessage("SiteId",   CountryConfig.getInstance().getSiteId(), e);
                }
            }
        }).start();
    }

    /**
     * Executes GET, PUT, DELETE and POST requests, choosing the appropiate client method
     *
     * @param url Request URL
     * @param params Request URL Params
     * @param responseHandler Response Handler which will be notified of request status
     * @param isAuthenticated Sets if the request will be signed with an access token
     * @param method Request HTTP Method
     */
    private void execute(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler, final boolean isAuthenticated, final HttpMethod method) {
        // Each call starts a thread only to build the URL and hand the request to the asynchronous
        // client. A method other than the four below sends nothing and never notifies the handler.
        new Thread(new TracingRunnable() {
            @Override
            public void run() {
                String newUrl = getAbsoluteUrl(url, isAuthenticated, method);
                try {
                    if (method == HttpMethod.GET) {
                        client.get(context, newUrl, params, responseHandler);
                    } else if (method == HttpMethod.PUT) {
                        client.put(context, newUrl, params, responseHandler);
                    } else if (method == HttpMethod.DELETE) {
                    	// DELETE never carries params.
                    	client.delete(context, newUrl, responseHandler);
                    } else if (method == HttpMethod.POST) {
                        client.post(context, newUrl, params, responseHandler);
                    }
                } catch (Exception e) {
                    e.setStackTrace(this.getLastStackTrace());
                    responseHandler.sendFailureMessage(0, null, null, e);
                    Mint.logExceptionMessage("SiteId",   CountryConfig.getInstance().getSiteId(), e);
                }
            }
        }).start();
    }

    /**
     * Obtains an absolute URL Path by prepending the base url to the request url. If the request is Authenticated,
     * the Access Token will be tagged to the request.
     *
     * @param url Request URL
     * @param isAuthenticated Sets if the request will be signed with an access token
     * @param method Request HTTP Method
     * @return absolute URL of Service to Call
     */
    private String getAbsoluteUrl(final String url, boolean isAuthenticated, HttpMethod method) {
        // Returns baseURL + url, plus "?access_token=T" when authenticated. For example, url
        // "/users/me" becomes "<base>/users/me?access_token=T". The "?" is always added, so an
        // authenticated url must not already contain a query string.
        String params = "";
        // This class only ever passes these four methods, so in practice isAuthenticated alone
        // decides.
        if(isAuthenticated && (method == HttpMethod.POST || method == HttpMethod.DELETE || method == HttpMethod.GET || method == HttpMethod.PUT)) {
            String accessToken = AuthenticationManager.getInstance().getAccessToken();
            params = "?" + ML_API_ACCESS_TOKEN_KEY + "=" + accessToken;
        }
        return HttpUtils.resolveUrl(baseURL + url + params);
    }

    /**
     * Configure and sets the AsyncHttpClient with all the stuff need
     *
     * @return Configured Asynchronous HTTP Client
     */
    private static AsyncHttpClient getConfiguredHttpClient() {
        // Gives each client its own persistent cookie store and default headers.
        AsyncHttpClient client = new AsyncHttpClient();

        //Persistent cookie store
        PersistentCookieStore myCookieStore = new PersistentCookieStore(MainApplication.getApplication());
        client.setCookieStore(myCookieStore);

        //Request headers
        client.addHeader("Accept", "application/json");
        client.addHeader("Accept-Charset", "UTF-8");
        client.addHeader("Accept-Encoding", "gzip");
        client.addHeader("X-Application-Id", context.getResources().getString(R.string.source));
        client.addHeader("User-Agent", HttpUtils.getDefaultUserAgent());

        // Added only when a session with a non-empty device profile id exists when the client is
        // built.
        Session activeSession = AuthenticationManager.getInstance().getActiveSession();
        if (activeSession != null && !StringUtils.isEmpty(activeSession.getDeviceProfileId())) {
            client.addHeader("X-Meli-Session-Id", activeSession.getDeviceProfileId());
        }

        String dejavuDesiredResponse = HttpUtils.getDejavuDesiredResponse();
        client.addHeader("X-Dejavu-Desired-Response", dejavuDesiredResponse);

        // MockedRequestHeaders.getCaseId always returns null, so X-Case-Id is never added.
        String caseIdHeader = MockedRequestHeaders.getCaseId();
        if(StringUtils.isNotEmpty(caseIdHeader)){
            client.addHeader("X-Case-Id", caseIdHeader);
        }

        return client;
    }
}
