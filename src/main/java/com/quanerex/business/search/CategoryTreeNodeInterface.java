/*
 * Operations a category tree node offers for adding children: one, many, or at an index.
 */
package com.quanerex.business.search;

import com.quanerex.dto.generic.Category;

public interface CategoryTreeNodeInterface {
	
	void appendChild(Category appendableChild); 
	void addAllChildren(Category[] children);
	void addChildAtIndex(Category child, int indexAtChildren);
}
