/*
 * Holds a vertical's id with two category arrays, top categories and children categories.
 * serialVersionUID is pinned to 1, so Java serialization does not derive it from the class's
 * shape.
 */
package com.quanerex.dto.syi;

import com.quanerex.dto.generic.Category;

import java.io.Serializable;

public class Vertical implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private Category[] topCategories;
	private Category[] childrenCategories;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public Category[] getTopCategories() {
		return topCategories;
	}
	
	public void setTopCategories(Category[] leaves) {
		this.topCategories = leaves;
	}

	public Category[] getChildrenCategories() {
		return childrenCategories;
	}

	public void setChildrenCategories(Category[] childrenCategories) {
		this.childrenCategories = childrenCategories;
	}
}
