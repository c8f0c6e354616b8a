/*
 * Retrofit GET whose siteId and vertical fill the path, returning one Vertical.
 */
package com.quanerex.api.verticals;

import com.quanerex.dto.syi.Vertical;

import retrofit.http.GET;
import retrofit.http.Path;

public interface VerticalsService {

    @GET("/sites/{siteId}/verticals/{vertical}")
    Vertical getVerticalCategories(@Path("siteId") String siteId, @Path("vertical") String vertical);
}
