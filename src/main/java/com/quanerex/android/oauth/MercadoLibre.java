package com.quanerex.android.oauth;

import android.content.Context;
import android.os.Bundle;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.sdk.MLResponse;
import com.quanerex.api.HttpUtils;
import com.quanerex.framework.RestTemplateSingleton;
import com.quanerex.android.logging.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Synchronous client for the REST API, built on Spring RestTemplate. Every call blocks until the
 * response is read, and Android rejects network calls on the main thread.
 */
@Deprecated
public class MercadoLibre {

    private static MercadoLibre uniqueInstance;
    /**
     * Maps a site code to an application id. It is filled once by the static block.
     */
    private static Map<String, String> applicationIdsBySite = new HashMap<>();

    static {
        applicationIdsBySite.put("MLC", "<MLC_APP_ID>");
        applicationIdsBySite.put("MCR", "<MCR_APP_ID>");
        applicationIdsBySite.put("MPA", "<MPA_APP_ID>");
        applicationIdsBySite.put("MRD", "<MRD_APP_ID>");
    }

    protected final String TAG = getClass().getSimpleName();

    private final Context context;

    private MercadoLibre(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept for the life of the singleton. Later Context arguments
     * are ignored.
     */
    public static MercadoLibre getInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new MercadoLibre(context);
        }
        return uniqueInstance;
    }

    /**
     * When no instance exists yet, the application Context is used.
     */
    public static MercadoLibre getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MercadoLibre(MainApplication.getApplication());
        }
        return uniqueInstance;
    }

    /**
     * Executes a GET synchronously against Api-MercadoLibre with the received
     * params. The response may be cached.
     *
     * @param uri    the uri
     * @param params the params to send in the request
     * @return MLResponse the obtained response
     */
    public MLResponse get(String uri, Bundle params) {
        // Defaults: the response may be cached, the access token is appended, and the regular
        // (non-mobile) base URL is used.
        return get(uri, params, true, true, false);
    }

    /**
     * Executes a GET synchronously against Api-MercadoLibre with the received
     * params.
     *
     * @param uri       the uri
     * @param params    the params to send in the request
     * @param cacheable should the response be cached if the request succeeded.
     * @return MLResponse the obtained response
     */
    public MLResponse get(String uri, Bundle params, boolean cacheable) {
        return get(uri, params, cacheable, true, false);
    }


    /**
     * Get the required headers for request executed against api-mercadolibre.
     *
     * @return the headers
     */
    private static HttpHeaders getRequestHeaders() {
        // The headers are rebuilt for every request, so the session id header follows whichever
        // session is active at that moment.
        List<MediaType> acceptableMediaTypes = new ArrayList<>(1);
        acceptableMediaTypes.add(MediaType.APPLICATION_JSON);

        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(acceptableMediaTypes);
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAcceptEncoding(Collections.singletonList(
                ContentCodingType.GZIP));
        headers.setUserAgent(HttpUtils.getDefaultUserAgent());
        headers.add("Accept-Charset", "UTF-8");

        com.quanerex.android.authentication.core.Session activeSession =
                AuthenticationManager.getInstance().getActiveSession();
        // Add the X-Meli-Session-Id if there is a device profile id in the
        // Session object.
        if (activeSession != null && !StringUtils.isEmpty(
                activeSession.getDeviceProfileId())) {
            headers.add("X-Meli-Session-Id", activeSession.getDeviceProfileId());
        }
        headers.add("X-Dejavu-Desired-Response",
                HttpUtils.getDejavuDesiredResponse());
        return headers;
    }

    /**
     * Executes a GET synchronously against Api-MercadoLibre with the received
     * parameters.
     *
     * @param uri                the URI
     * @param params             the params
     * @param cacheable          should the response be cached if the request
     *                           succeeded.
     * @param appendAccessToken  should the access token be automatically
     *                           appended
     * @param isMobile           should the mobile base url be used
     * @return MLResponse
     */
    public MLResponse get(String uri, Bundle params, boolean cacheable,
                          boolean appendAccessToken, boolean isMobile) {
        // This may add access_token to params. When the caller passed a Bundle, that Bundle itself
        // gains the entry.
        String requestURL = buildRequestURL(uri, params, appendAccessToken,
                isMobile);

        // Only the masked URL reaches the log.
        Log.d("MercadoLibre", withoutAccessToken(requestURL));

        HttpEntity<byte[]> requestEntity = new HttpEntity<>(
                getRequestHeaders());
        // cacheable picks which shared RestTemplate is used. POST, PUT and DELETE always take the
        // non-caching one.
        RestTemplate restTemplate = RestTemplateSingleton.getInstance(cacheable);
        // Add a ByteArrayHttpMessageConverter in order to read the bodies
        // as bytes.
        RestTemplateSingleton.addConverterOnce(restTemplate, new ByteArrayHttpMessageConverter());

        ResponseEntity<byte[]> responseEntity;
        // The body is read as raw bytes and wrapped unchanged in MLResponse.
        responseEntity = restTemplate.exchange(requestURL,
                HttpMethod.GET,
                requestEntity,
                byte[].class);

        return new MLResponse(responseEntity);
    }

    /**
     * Executes a POST synchronously against api-mercadolibre, appending the
     * access token.
     *
     * @param url          the uri
     * @param bodyAsJSON   the body of the POST request
     * @return MLResponse
     */
    public MLResponse post(String url, JSONObject bodyAsJSON) {
        return post(url, bodyAsJSON, true);
    }

    /**
     * Executes a POST synchronously against api-mercadolibre.
     * This method does not cache responses.
     *
     * @param url                       the url
     * @param bodyAsJSON                the body of the POST request
     * @param shouldAppendAccessToken   true if you wanna append the access token
     * @return MLResponse
     */
    public MLResponse post(String url, JSONObject bodyAsJSON,
                           boolean shouldAppendAccessToken) {
        return execute(HttpMethod.POST, url, bodyAsJSON,
                shouldAppendAccessToken);
    }

    /**
     * Executes a PUT synchronously against api-mercadolibre.
     * This method does not cache responses.
     *
     * @param url                       the uri
     * @param bodyAsJSON                the body of the PUT request
     * @param shouldAppendAccessToken   true if you wanna append the access token
     * @return MLResponse
     */
    public MLResponse put(String url, JSONObject bodyAsJSON,
                          boolean shouldAppendAccessToken) {
        return execute(HttpMethod.PUT, url, bodyAsJSON,
                shouldAppendAccessToken);
    }

    /**
     * Executes a POST or PUT synchronously against api-mercadolibre.
     * This method does not cache responses.
     *
     * @param method                    The {@link HttpMethod} to use
     * @param url                       the uri
     * @param bodyAsJSON                the body of the request
     * @param shouldAppendAccessToken   true if you wanna append the access token
     * @return MLResponse
     */
    private MLResponse execute(HttpMethod method, String url,
                               JSONObject bodyAsJSON,
                               boolean shouldAppendAccessToken) {
        // No params Bundle is passed, so the query string can hold at most the access token.
        String requestURL = buildRequestURL(url, null,
                shouldAppendAccessToken, false);
        Log.d("MercadoLibre", withoutAccessToken(requestURL));

        byte[] body = null;
        try {
            // bodyAsJSON must not be null. Every Java platform must support UTF-8, so the catch is
            // not expected to run. If it did, the request would go out with a null body.
            body = bodyAsJSON.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(MercadoLibre.class.getCanonicalName(), "Error in post " +
                    "encoding", e);
        }
        HttpEntity<byte[]> requestEntity = new HttpEntity<>(body,
                getRequestHeaders());

        RestTemplate restTemplate = RestTemplateSingleton.getInstance(false);
        RestTemplateSingleton.addConverterOnce(restTemplate, new ByteArrayHttpMessageConverter());

        ResponseEntity<byte[]> responseEntity = restTemplate.
                exchange(requestURL, method, requestEntity, byte[].class);
        return new MLResponse(responseEntity);
    }

    /**
     * Executes a Delete synchronously against Api-MercadoLibre with the
     * received params.
     * This method doesn't cache the response.
     *
     * @param uri                       the uri
     * @param params                    the params
     * @param shouldAppendAccessToken   should the access token be appended
     * @return MLResponse
     */
    public MLResponse delete(String uri, Bundle params,
                             boolean shouldAppendAccessToken) {
        String requestURL = buildRequestURL(uri, params,
                shouldAppendAccessToken, false);
        Log.d("MercadoLibre", withoutAccessToken(requestURL));

        HttpEntity<?> requestEntity = new HttpEntity<>(getRequestHeaders());
        RestTemplate restTemplate = RestTemplateSingleton.getInstance(false);
        RestTemplateSingleton.addConverterOnce(restTemplate, new ByteArrayHttpMessageConverter());

        ResponseEntity<byte[]> responseEntity;
        responseEntity = restTemplate.exchange(requestURL,
                HttpMethod.DELETE,
                requestEntity,
                byte[].class);

        return new MLResponse(responseEntity);
    }

    /**
     * Hides the access token value of a request URL so it can be logged.
     *
     * @param url the request URL.
     * @return the URL without the access token value.
     */
    private static String withoutAccessToken(String url) {
        // Example: "a=1&access_token=XYZ&b=2" becomes "a=1&access_token=<hidden>&b=2". The match
        // stops at the next '&', so the following parameters are kept.
        return url.replaceAll("access_token=[^&]*", "access_token=<hidden>");
    }


    /**
     *
     * @param uri                       the uri.
     * @param params                    the parameters.
     * @param shouldAppendAccessToken   true if you wanna append the access token
     * @param isMobile                  true if the mobile base url should be used.
     * @return the request URL.
     */
    private String buildRequestURL(String uri, Bundle params,
                                   boolean shouldAppendAccessToken,
                                   boolean isMobile) {
        // This stays empty for absolute http or https URLs, which are used unchanged.
        String apiBaseURL = "";

        if (!uri.startsWith("https://") && !uri.startsWith("http://")) {
            if (isMobile) {
                apiBaseURL = context.getString(R.string.mobile_api_base_url);
            } else {
                apiBaseURL = context.getString(R.string.api_base_url);
            }
        }

        StringBuilder requestURL = new StringBuilder(apiBaseURL);
        requestURL.append(uri);

        // An empty Bundle lets the token be added even when the caller passed no params.
        if (params == null) {
            params = new Bundle();
        }

        // The token is added only for a logged-in user. Otherwise the request goes out without it,
        // with no error.
        if (shouldAppendAccessToken &&
                AuthenticationManager.getInstance().isUserLogged()) {
            params.putString("access_token",
                    AuthenticationManager.getInstance().getAccessToken());
        }

        // Example: uri "/users/me", no params, user logged in with token T. The result is base +
        // "/users/me?access_token=T&".
        String queryString = concatParams(params);
        if (org.springframework.util.StringUtils.hasText(queryString)) {
            // A '?' is added only when the URL does not contain one yet.
            if (requestURL.indexOf("?") == -1) {
                requestURL.append("?");
            } else if (requestURL.charAt(requestURL.length() - 1) != '?'
                    && requestURL.charAt(requestURL.length() - 1) != '&') {
                requestURL.append("&");
            }
            requestURL.append(queryString);
        }
        return HttpUtils.resolveUrl(requestURL.toString());
    }

    /**
     * Parse a parameters bundle to a string.
     *
     * @param params the bundle.
     * @return the string.
     */
    public String concatParams(Bundle params) {
        // Each pair is written as key=value& with keys and values exactly as given. Callers must
        // pass values that are already URL-encoded. The order follows the Bundle's key set.
        // Example: {a=1} gives "a=1&", so a non-empty result always ends with '&'.
        Set<String> paramsKeys = params.keySet();
        // The capacity assumes about 32 characters per pair. It is only a sizing hint.
        StringBuilder queryString = new StringBuilder(paramsKeys.size() * 32);

        for (String key : paramsKeys) {
            String value = params.getString(key);
            String appendedLine = key + "=" + value + "&";
            queryString.append(appendedLine);
        }

        return queryString.toString();
    }

}
