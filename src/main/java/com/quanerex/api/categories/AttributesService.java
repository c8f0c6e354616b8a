/*
 * Retrofit interface that fetches the attribute set of one category by its id.
 */
package com.quanerex.api.categories;

import com.quanerex.dto.syi.Attributes;

import retrofit.http.GET;
import retrofit.http.Path;

public interface AttributesService {

    @GET("/categories/{categoryId}/attributes")
    public Attributes getAttributes(@Path("categoryId") String categoryId);
}
