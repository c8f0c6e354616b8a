/*
 * Callback through which the host activity gives the fragment both category lists and the two
 * layout flags.
 */
package com.quanerex.activities.categories;

import com.quanerex.dto.generic.Category;

import java.util.ArrayList;

public interface CategoryListingListener {
    public void onResultsCallback(ArrayList<Category> firstSectionCategoriesList, ArrayList<Category> secondSectionCategoriesList, Boolean isTopCategorySearch, boolean fromSYI);
}
