/*
 * Classifies a search's current category by its top-level ancestor from getBeforeRootParent; a
 * root category counts as neither real estate nor motors.
 */
package com.quanerex.activities.filters;

import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.SearchInformation;

public class SearchFiltersUtils {

	public static boolean isRealEstateCategory(SearchInformation searchInformation) {
		Category category = searchInformation.getCurrentCategory();
		return category.isRootCategory() ?
			false : category.getBeforeRootParent().isRealEstateCategory();
	}
	
	public static boolean isMotorsCategory(SearchInformation searchInformation) {
		Category category = searchInformation.getCurrentCategory();
		return category.isRootCategory() ?
			false : category.getBeforeRootParent().isMotorsCategory();
	}
}
