/*
 * Supplies search suggestions by merging the recent-query history kept by
 * SearchRecentSuggestionsProvider with suggestions fetched from a remote autosuggest endpoint.
 * query first reads the history from the superclass. queryAPISuggesstions then takes the typed
 * text, getSuggestions fetches a JSON body through the shared RestTemplate, and buildCursor turns
 * its suggested_queries array into rows. appendResults copies both sources into one cursor:
 * history rows come first with a history icon, remote rows follow with a transparent icon, and ids
 * continue across both. Network and parse failures are logged and cost only the remote rows.
 */
package com.quanerex.providers;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.quanerex.R;
import com.quanerex.api.HttpUtils;
import com.quanerex.framework.RestTemplateSingleton;
import com.quanerex.services.CountryConfig;
import com.quanerex.android.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ItemsSearchSuggestionsContentProvider extends SearchRecentSuggestionsProvider
{

    /**
     * AUTHORITY and MODE are also used by ItemsRecentSearches to build SearchRecentSuggestions, so
     * both sides address the same history store. MODE records queries only.
     */
    public static final String AUTHORITY = "com.autoplaza.providers." + ItemsSearchSuggestionsContentProvider.class.getSimpleName();

    public static final int MODE = DATABASE_MODE_QUERIES;

    public ItemsSearchSuggestionsContentProvider()
    {
        super();
        // setupSuggestions must be called before the superclass can serve or store suggestions,
        // hence the call in the constructor.
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        //Traigo las historicas primero
        Cursor history = super.query(uri, projection, selection, selectionArgs, sortOrder);

        //MatrixCursor es un Cursor implementado en memoria
        MatrixCursor suggesstions = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_QUERY });

        // The running id is shared by both sources so _ID values stay unique. For example, three
        // history rows take 1 to 3, and remote rows continue from 4.
        int id = 0;

        id = appendResults(suggesstions, history, id, R.drawable.ic_history_holo_light);

        //Luego traigo las sugeridas por la API
        MatrixCursor apiSuggesstions = queryAPISuggesstions(uri, projection, selection, selectionArgs, sortOrder);

        appendResults(suggesstions, apiSuggesstions, id, android.R.color.transparent);

        return suggesstions;
    }

    /**
     * Copies only the text-1 column of each row and uses the same text as the query to submit; it
     * returns the last id used. The results cursor is closed in every case, and a null cursor
     * simply adds no rows.
     */
    protected int appendResults(MatrixCursor suggesstions, Cursor results, int id, int iconDrawableResId)
    {
        try
        {
            while (results != null && results.moveToNext())
            {
                int columnIndex = results.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                String suggesstion = results.getString(columnIndex);

                // The pre-increment gives the first appended row id+1.
                suggesstions.addRow(new Object[] { ++id, iconDrawableResId, suggesstion, null, suggesstion });
            }
        }
        finally
        {
            if (results != null)
            {
                results.close();
            }
        }
        return id;
    }

    protected MatrixCursor queryAPISuggesstions(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String query = getQuery(uri, selectionArgs);
        MatrixCursor cursor = null;

        // Blank input skips the network call and returns null, which appendResults treats as no
        // rows.
        if( StringUtils.hasText( query ) )
        {
            try
            {
                String suggestions = getSuggestions(query);

                // buildCursor numbers its rows from 0, but appendResults discards those ids and
                // assigns its own.
                cursor = buildCursor(suggestions);
            }
            catch (Exception e)
            {
                // Any failure, including the RestClientException rethrown by getSuggestions, is
                // logged here and leaves the cursor null.
                String errorMsg = "Error while seach suggesstions, with the following query: " + query;
                Log.e(ItemsSearchSuggestionsContentProvider.class.getCanonicalName(), errorMsg, e);
            }
        }

        return cursor;
    }

    /**
     * Selection arguments take priority over the URI's last path segment. The text is lower-cased
     * before it is sent.
     */
    private String getQuery(Uri uri, String[] selectionArgs)
    {
        String lastPathSegment = selectionArgs != null && selectionArgs.length != 0 ? selectionArgs[0] : uri.getLastPathSegment();

        return lastPathSegment.toLowerCase();
    }

    private MatrixCursor buildCursor(String suggestionsResponse)
    {
        MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_QUERY });

        try
        {
            JSONObject response = new JSONObject(suggestionsResponse);
            // Expects an object with a suggested_queries array whose items hold their text under
            // q. A malformed item stops the loop, but the rows added before it are kept.
            JSONArray suggestions = response.getJSONArray("suggested_queries");
            int size = suggestions.length();

            for (int i = 0; i < size; i++)
            {
                JSONObject object = (JSONObject) suggestions.get(i);
                String suggestion = object.getString("q");

                cursor.addRow(new Object[] { i, suggestion, null, suggestion });
            }
        }
        catch (JSONException e)
        {
            String errorMsg = "Error while parsing suggesstions, with the following body: " + suggestionsResponse;
            Log.e(ItemsSearchSuggestionsContentProvider.class.getCanonicalName(), errorMsg, e);
        }

        return cursor;
    }

    private String getSuggestions(String query)
    {
        String requestURL = buildSuggesstionsRequest(query);

        try
        {
            HttpEntity<String> requestEntity = new HttpEntity<String>(buildHeaders());

            RestTemplate restTemplate = RestTemplateSingleton.getInstance( true );
            RestTemplateSingleton.addConverterOnce(restTemplate, new StringHttpMessageConverter());
            // RestTemplate fills the {query} template variable from the last argument and
            // URL-encodes it; the URL first passes through HttpUtils.resolveUrl.
            ResponseEntity<String> responseEntity = restTemplate.exchange(HttpUtils.resolveUrl(requestURL), HttpMethod.GET, requestEntity, String.class, query);

            // The body is trimmed before JSON parsing. A missing body fails here and is caught in
            // queryAPISuggesstions.
            return responseEntity.getBody().trim();
        }
        catch (RestClientException e)
        {
            String errorMsg = "Error while seach suggesstions, with the following query: " + query + " and request url: " + requestURL;
            Log.e(ItemsSearchSuggestionsContentProvider.class.getCanonicalName(), errorMsg, e);
            // The exception is rethrown after logging the request URL, so the caller still drops
            // the remote rows.
            throw e;
        }
    }

    private String buildSuggesstionsRequest(String query)
    {
        // The site id comes from CountryConfig and replaces the ##SITE_ID## marker, while {query}
        // is left for RestTemplate to expand.
        String requestURL = "http://suggest.example/sites/##SITE_ID##/autosuggest?v=1&q={query}";
        return requestURL.replace("##SITE_ID##", CountryConfig.getInstance().getTuCarroSiteId() );
    }

    private HttpHeaders buildHeaders()
    {
        // The request asks for JSON and allows a gzip-compressed response.
        List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>(1);
        acceptableMediaTypes.add(MediaType.APPLICATION_JSON);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAccept(acceptableMediaTypes);
        requestHeaders.setAcceptEncoding(Collections.singletonList(ContentCodingType.GZIP));

        return requestHeaders;
    }

}
