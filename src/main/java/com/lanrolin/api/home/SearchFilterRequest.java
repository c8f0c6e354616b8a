package com.lanrolin.api.home;

import com.loopj.android.http.RequestParams;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.api.search.SearchService;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.services.CountryConfig;

public class SearchFilterRequest extends BaseSpiceRequest<SearchInformation, SearchFilterAPI> {
    RequestParams params;
    String siteId;

    public SearchFilterRequest() {
        super(SearchInformation.class, SearchFilterAPI.class, true);
    }

    /**
     * The search information is turned into request params here. The site id is read from the
     * country config now, not when the request runs.
     */
    public SearchFilterRequest(SearchInformation mSearchInformation) {
        super(SearchInformation.class, SearchFilterAPI.class, true);
        params = SearchService.getRequestParams(mSearchInformation);
        siteId = CountryConfig.getInstance().getSiteId();
    }


    @Override
    protected SearchInformation loadData() {
        return getService().get(siteId, params.getUrlParams());
    }

    @Override
    public String getBaseURL() {
        // The relative path declared in SearchFilterAPI is resolved against this base URL.
        return "https://classifieds-mobile.example/core";
    }


}
