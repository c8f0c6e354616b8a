/*
 * Retrofit interface that maps catalog lookups to GET paths, narrowing from a model to its years,
 * to a year's versions, and to one version's attributes.
 */
package com.quanerex.api.catalog;

import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.syi.Attributes;

import retrofit.http.GET;
import retrofit.http.Path;

public interface CatalogService {
    @GET("/catalogs/{model_id}/years/{year}/versions")
    Attribute getVersionsAvailable(@Path("model_id") String modelId, @Path("year") String year);
    @GET("/catalogs/{model_id}/years")
    Attribute getYearsAvailable(@Path("model_id") String modelId);
    /**
     * The version id fills the last path segment, and the response is read as Attributes rather
     * than as a single Attribute.
     */
    @GET("/catalogs/{model_id}/years/{year}/versions/{version_id}")
    Attributes getAttributesAvailable(@Path("model_id") String modelId, @Path("year") String year, @Path("version_id") String version_id);
}
