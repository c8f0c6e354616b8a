package com.quanerex.dto.generic;

import com.quanerex.business.search.CategoryTreeNodeInterface;
import com.quanerex.business.search.SearchLocalizationManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A DTO that represents a Category.
 * The id of a category is required in order to load its subcategories.
 * If its parent is null is a main category, otherwise is a subcategory.
 */
public class Category extends FilterValue implements CategoryTreeNodeInterface, Serializable{

	public static final String CATEGORY_ROOT_ID = "ROOT";

	/**
	 * These ids are matched with contains, so any category id that includes these digits counts.
	 * For example, an id ending in "1743" is a motors category.
	 */
	private static final String CATEGORY_REAL_ESTATE_ID = "1459";
	private static final String CATEGORY_MOTORS_ID = "1743";
	private static final String CATEGORY_SERVICES_ID = "1540";

	private static final String ATTRIBUTE_TYPE_VARIATIONS = "variations";
	private static final String ATTRIBUTE_TYPE_ATTRIBUTES = "attributes";

	private String permalink;

	private String attributeTypes;

	/**
	 * Category that allows only get the total products in the parent category
	 */
	private Boolean allCategory = false;
	
	/**
	 * Starts empty so that the first setName call is kept here. If the first name set is null,
	 * later setName calls throw NullPointerException.
	 */
	private String originalName = "";

	private CategorySettings settings;

	/**
	 * Null only for the root category.
	 */
	private Category parent;
	/**
	 * Child categories; null or empty for a leaf category.
	 */
	private Category[] childrenCategories;
	/**
	 * The array of categories that goes from the root parent to this one.
	 */
	private Category[] pathFromRoot;

	private Integer totalItemsInThisCategory;

	public Category(){
		super();
	}
	
	/**
	 * Copies only id, name (also kept as the original name), path and results. Parent and children
	 * stay null, so the new category reports itself as root until a parent is set.
	 */
	public Category(FilterValue filterValue) {
		super();
		this.id = filterValue.id;
		this.name = filterValue.name;
		this.originalName = filterValue.name != null ? filterValue.name : "";
		this.pathFromRoot = filterValue.pathFromRoot;
		this.results = filterValue.results;
	}
	
	public String getPermalink() {
		return permalink;
	}
	
	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}
	
	public void setViewAllCategory(Boolean allCategory) {
		this.allCategory = allCategory;
	}

	public Boolean isViewAllParentCategory() {
		return allCategory;
	}

	public Integer getTotalItemsInThisCategory() {
		return totalItemsInThisCategory;
	}

	public void setTotalItemsInThisCategory(Integer totalItemsInThisCategory) {
		this.totalItemsInThisCategory = totalItemsInThisCategory;
		// Also sets the inherited results, so both counts always stay in step.
		super.results = totalItemsInThisCategory;
	}

	public Category[] getChildrenCategories() {
		return childrenCategories;
	}

	public void setChildrenCategories(Category[] childrenCategories) {
		this.childrenCategories = childrenCategories;
	}

	public CategorySettings getSettings() {
		return settings;
	}

	public void setSettings(CategorySettings settings) {
		this.settings = settings;
	}

	/**
	 * Any category without a parent counts as root, not only the one with id ROOT.
	 */
	public boolean isRootCategory() {
		return parent == null;
	}

	public boolean isRealEstateCategory() {
		return id != null && id.contains(CATEGORY_REAL_ESTATE_ID);
	}

	public boolean isMotorsCategory() {
		return id != null && id.contains(CATEGORY_MOTORS_ID);

	}

	public boolean isServicesCategory() {
		return id != null && id.contains(CATEGORY_SERVICES_ID);
	}

	public boolean isClassifiedsCategory() {
		return isRealEstateCategory() || isMotorsCategory() || isServicesCategory();
	}


	public Category getParent() {
		return parent;
	}

	public void setParent(Category parent) {
		this.parent = parent;
	}

	/**
	 * childrenCategories must already be allocated and index must be in range. Any child already
	 * in that slot is overwritten.
	 */
	@Override
	public void addChildAtIndex(Category category, int index) {
		category.parent = this;
		childrenCategories[index] = category;
	}

	/**
	 * Check if category has childs
	 *
	 * @return bool
	 */
	public boolean hasChilds(){
		return this.childrenCategories != null && this.childrenCategories.length > 0;
	}

	/**
	 * Adds a child category.
	 *
	 * @param category
	 */
	@Override
	public void appendChild(Category category) {
		category.setParent(this);
		if (this.childrenCategories == null)
			this.childrenCategories = new Category[] { category };
		else {
			// there was a child...
			List<Category> children = new ArrayList<Category>();
			children.addAll(Arrays.asList(this.childrenCategories));
			children.add(category);
			this.childrenCategories = children.toArray(new Category[children.size()]);
		}
	}

	/**
	 * The array must not be null. Each child gets this category as parent.
	 */
	@Override
	public void addAllChildren(Category[] childrenCategories) {
		for (Category childrenCategory : childrenCategories) {
			appendChild(childrenCategory);
		}
	}
		
	/**
	 * Returns the depth of this category in the category tree (0 if it has no parent category).
	 */
	public int getDepth() {
		int depth = 0;
		Category parent = this.parent; 
		while (parent != null) {
			depth++;
			parent = parent.parent;
		}
		return depth;
	}
	 
	/**
	 * Returns the first ancestor before the root. 
	 */
	public Category getBeforeRootParent() {
		Category deepCategory;
		if (this.isRootCategory())
			deepCategory = null;
		else {
			deepCategory = this;
			while (!deepCategory.parent.isRootCategory())
				deepCategory = deepCategory.parent;
		}
		return deepCategory;
	}

	/**
	 * Has no parent, so it is a root, and it starts with 0 results.
	 */
	public static Category createRootCategory() {
        Category c = new Category();
        c.setId(CATEGORY_ROOT_ID);
        c.setName("Todos");
        c.setResults(0);
        return c;
    }

    public static Category createLocalizedRootCategory() {
        Category rootCategory = createRootCategory();
        SearchLocalizationManager.setLocalizedFilterNameById(rootCategory);
        return rootCategory;
    }
	
	/**
	 * Compares only id. Anything other than a Category is not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Category))
			return false;
		final Category other = (Category) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Prints every ancestor in turn, since the parent's toString is called recursively.
	 */
	@Override
	public String toString() {
		return this.getId() + ": " + this.name + ", parent: " + this.parent;
	}

	/**
	 * For example "Autos (120)". Without a total set, it is just the name.
	 */
	public String getNameWithQuantityIfExists() {
		return this.name + (this.totalItemsInThisCategory != null ? " (" + this.totalItemsInThisCategory + ")"  : "");
	}

	/**
	 * Returns "|" for "other"-style categories so they sort last, otherwise the name.
	 */
	public String geNameToCompare() {
		return (
				(this.getName().toUpperCase().startsWith("OTROS")
				|| this.getName().toUpperCase().startsWith("MAIS")
				|| this.getName().toUpperCase().startsWith("OUTRAS")
				|| this.getName().toUpperCase().startsWith("OUTROS")
				|| this.getName().toUpperCase().startsWith("OTRAS")
				|| this.getName().toUpperCase().startsWith("OTRO"))
				?
				 "|"
				:
				 this.getName()
		);
	}

	@Override
	public Category[] getPathFromRoot() {
		return pathFromRoot;
	}

	@Override
	public void setPathFromRoot(Category[] pathFromRoot) {
		this.pathFromRoot = pathFromRoot;
	}

	public String getAttributeTypes() {
		return attributeTypes;
	}

	public void setAttributeTypes(String attributeTypes) {
		this.attributeTypes = attributeTypes;
	}

	/**
	 * Only "variations" counts here. hasAttributes below also accepts "attributes".
	 */
	public boolean isApparelCategory() {
		return ATTRIBUTE_TYPE_VARIATIONS.equals(this.attributeTypes);
	}

	public boolean hasAttributes() {
		return ATTRIBUTE_TYPE_VARIATIONS.equals(this.attributeTypes) || ATTRIBUTE_TYPE_ATTRIBUTES.equals(this.attributeTypes);
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Only the first name set is kept as the original name. Later renames leave it unchanged.
	 */
	@Override
	public void setName(String name) {
		if (this.originalName.equals("")){
			this.originalName = name;
		}
		this.name = name;
	}

	public String getOriginalName() {
		return originalName;
	}
}
