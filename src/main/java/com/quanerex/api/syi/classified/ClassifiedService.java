/*
 * Retrofit endpoint that fetches a ClassifiedLocation, with the group type and the id filled into
 * the URL path.
 */
package com.quanerex.api.syi.classified;

import com.quanerex.dto.syi.classifieds.ClassifiedLocation;

import retrofit.http.GET;
import retrofit.http.Path;

public interface ClassifiedService {

    @GET("/classified_locations/{type}/{id}")
    public ClassifiedLocation getClassifiedLocations(@Path("type") String type, @Path("id") String id);

}
