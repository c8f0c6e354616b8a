/*
 * Runs a search for a SearchInformation through SearchFilterAPI: the constructor turns it into
 * request params and reads the current site id, then loadData flattens those params into a map and
 * makes the GET call.
 */
package com.lanrolin.api.home;

import com.loopj.android.http.RequestParams;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.api.search.SearchService;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.services.CountryConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SearchFilterRequest extends BaseSpiceRequest<SearchInformation, SearchFilterAPI> {
    /**
     * Filled only by the SearchInformation constructor, like siteId; loadData reads both.
     */
    RequestParams params;
    String siteId;

    public SearchFilterRequest() {
        super(SearchInformation.class, SearchFilterAPI.class, true);
    }

    public SearchFilterRequest(SearchInformation mSearchInformation) {
        super(SearchInformation.class, SearchFilterAPI.class, true);
        params = SearchService.getRequestParams(mSearchInformation);
        siteId = CountryConfig.getInstance().getSiteId();
    }


    @Override
    protected SearchInformation loadData() {
        // The params are read back from their url-encoded form, the only public view of them.
        Map<String, String> urlParams = new HashMap<String, String>();
        try {
            // A repeated name keeps its last value in the HashMap: a=1&a=2 yields a=2.
            for (NameValuePair pair : URLEncodedUtils.parse(params.getEntity(null))) {
                urlParams.put(pair.getName(), pair.getValue());
            }
        } catch (IOException e) {
            // The read error is rethrown unchecked, so the request fails instead of searching with
            // partial params.
            throw new RuntimeException(e);
        }
        return getService().get(siteId, urlParams);
    }

    @Override
    public String getBaseURL() {
        return "https://classifieds-mobile.example/core";
    }


}
