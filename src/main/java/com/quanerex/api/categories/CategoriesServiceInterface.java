/*
 * Callbacks through which CategoriesService reports a parsed category list or a failed request.
 */
package com.quanerex.api.categories;

import com.quanerex.dto.generic.Category;

import java.util.ArrayList;

public interface CategoriesServiceInterface {

    void onCategoriesLoaderSuccess(ArrayList<Category> categories);

    void onCategoriesLoaderFailure();
}
