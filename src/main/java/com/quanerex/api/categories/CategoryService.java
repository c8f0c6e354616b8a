/*
 * Retrofit interface with two overloads of the same site category search; they differ only in
 * sending either a category id or a price and vertical as query parameters.
 */
package com.quanerex.api.categories;

import com.quanerex.dto.syi.CategoriesSearch;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CategoryService {

    @GET("/sites/{siteId}/categories/search")
    CategoriesSearch search(@Path("siteId") String siteId, @Query("title") String title, @Query("category_id") String categoryId);

    @GET("/sites/{siteId}/categories/search")
    CategoriesSearch search(@Path("siteId") String siteId, @Query("title") String title, @Query("price") String price, @Query("vertical") String vertical);
}
