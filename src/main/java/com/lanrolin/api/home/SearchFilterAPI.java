/*
 * Retrofit GET on /sites/{site_id}/search: siteId fills the path and every map entry becomes a
 * query parameter.
 */
package com.lanrolin.api.home;

import com.quanerex.dto.generic.SearchInformation;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface SearchFilterAPI {
    @GET("/sites/{site_id}/search")
    SearchInformation get(@Path("site_id") String siteId, @QueryMap Map<String, String> params);
}
