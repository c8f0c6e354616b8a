/*
 * Host activity callback that receives the category tapped in the listing fragment.
 */
package com.quanerex.activities.categories;

import com.quanerex.dto.generic.Category;

public interface OnCategorySelectedListener {
    public void onCategorySelected(Category category);
}
