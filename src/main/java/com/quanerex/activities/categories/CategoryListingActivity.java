/*
 * Lets the user walk down a category tree one level at a time and then opens an item search for
 * the chosen category. Each request goes to CategoriesService for the current site's id, and the
 * result comes back through the success or failure callback. getCategories splits the first
 * returned category into a one-entry parent list and a sorted list of its non-empty children, and
 * these go to the fragment. Each selection pushes the list being shown onto categoriesStack. Back
 * presses and returns from the search pop that stack. The current id, the stack, the last response
 * and the flags are saved to and restored from the instance Bundle.
 */
package com.quanerex.activities.categories;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.api.categories.CategoriesService;
import com.quanerex.api.categories.CategoriesServiceInterface;
import com.quanerex.dto.generic.Category;
import com.quanerex.services.CountryConfig;
import com.quanerex.android.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Acts both as the fragment's selection listener and as the receiver of the service's load
 * callbacks.
 */
public class CategoryListingActivity extends AbstractActivity implements OnCategorySelectedListener,
        CategoriesServiceInterface {
    public static final String CURRENT_CATEGORY = "CURRENT_CATEGORY";

    private static final String CATEGORY_LISTING_FRAGMENT = "CATEGORY_LISTING_FRAGMENT";

    /**
     * Request code for the search launch; onActivityResult uses it to recognise a return from the
     * search.
     */
    private static final int CATEGORIES_REQUEST = 0;

    private static final String CATEGORIES_STACK_ARRAY = "CATEGORIES_STACK_ARRAY";

    private static final String RESPONSE_CATEGORIES_CONTENT = "RESPONSE_CATEGORIES_CONTENT";

    public static final String FIRST_SECTION_CATEGORIES_LIST = "FIRST_SECTION_CATEGORIES_LIST";

    public static final String SECOND_SECTION_CATEGORIES_LIST = "SECOND_SECTION_CATEGORIES_LIST";

    /**
     * Last list delivered by the service. Only element 0 is read, as the category whose children
     * are shown, so an empty list makes getCategories and onBackPressed throw.
     */
    protected ArrayList<Category> responseContentCategories;

    private static final String IS_TOP_SEARCH_CATEGORY = "IS_TOP_SEARCH_CATEGORY";

    private static final String IS_ERROR = "IS_ERROR";

    /**
     * Boxed, so it must be set before onSaveInstanceState runs, because putBoolean unboxes it;
     * loadCategories and onBackPressed both assign it.
     */
    protected Boolean isTopCategorySearch;

    private String topSearchCategory;

    /**
     * Same object as currentFragment, reached through its listener interface, and used to push
     * result lists to the UI.
     */
    protected CategoryListingListener currentFragmentListener;

    private CategoryListingFragment currentFragment;

    private CategoriesService mCategoriesService;

    private CategoriesComparator categoriesComparator;

    /**
     * Id of the category last requested; the error retry requests this id again.
     */
    protected String currentCategory = null;

    /**
     * Each entry is a response list that was on screen before a selection, newest on top.
     * onCategorySelected pushes; onBackPressed and onActivityResult pop.
     */
    private Stack<ArrayList<Category>> categoriesStack = new Stack<ArrayList<Category>>();

    /**
     * True from a load failure until the next success or back press; while true, selections push
     * nothing onto the stack.
     */
    private Boolean isError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_container_template);

        setActionBarTitle(R.string.category_list_title);

        categoriesComparator = new CategoriesComparator();

        if (currentFragment == null) {
            currentFragment = getFragment(CategoryListingFragment.class, CATEGORY_LISTING_FRAGMENT);
            currentFragmentListener = currentFragment;
        }

        // After recreation the saved fields are restored instead of re-adding the fragment or
        // requesting categories again.
        if (savedInstanceState != null) {
            currentCategory = savedInstanceState.getString(CURRENT_CATEGORY);
            fillCategoriesStack((ArrayList<ArrayList<Category>>) savedInstanceState
                    .getSerializable(CATEGORIES_STACK_ARRAY));
            responseContentCategories = (ArrayList<Category>) savedInstanceState.getSerializable(RESPONSE_CATEGORIES_CONTENT);
            isTopCategorySearch = savedInstanceState.getBoolean(IS_TOP_SEARCH_CATEGORY);
            isError = savedInstanceState.getBoolean(IS_ERROR);
            if (!isError) {
                removeErrorView();
            } else{
                hideProgressBarFadingContent();
            }
        } else {
            // On a fresh start the fragment is added and the first level is requested for
            // currentCategory, which setTopSearchCategory may already have seeded.
            super.addFragment(R.id.fragment_container, currentFragment, CATEGORY_LISTING_FRAGMENT);
            loadCategories(currentCategory);
        }
    }

    @Override
    protected boolean shouldIgnoreParent() {
        return super.shouldIgnoreParent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(CURRENT_CATEGORY, currentCategory);
        outState.putSerializable(CATEGORIES_STACK_ARRAY, getCategoriesStackArray());
        outState.putSerializable(RESPONSE_CATEGORIES_CONTENT, responseContentCategories);
        outState.putBoolean(IS_TOP_SEARCH_CATEGORY, isTopCategorySearch);
        outState.putBoolean(IS_ERROR, isError);
        super.onSaveInstanceState(outState);
    }

    /**
     * categoryId must be non-null, since equals is called on it. A new service is created for each
     * request, and onBackPressed cancels it through mCategoriesService.
     */
    protected void loadCategories(String categoryId) {

        this.isTopCategorySearch = categoryId.equals(topSearchCategory);
        this.currentCategory = categoryId;
        mCategoriesService = new CategoriesService();
        mCategoriesService.getCategories(this, categoryId,
                CountryConfig.getInstance().getSiteId());
    }

    @Override
    public void onCategoriesLoaderSuccess(ArrayList<Category> categories) {

        // A success clears the error state before the new list is processed.
        isError = false;
        responseContentCategories = categories;

        Map<String, ArrayList<Category>> categoriesMap = getCategories();

        // A null map means the first category has no children. It is treated as a leaf and opens
        // the item search directly.
        if (categoriesMap == null) {
            onLastCategorySelected(responseContentCategories.get(0));
        } else {

            if (currentFragmentListener != null) {
                currentFragmentListener.onResultsCallback(
                        categoriesMap.get(CategoryListingActivity.FIRST_SECTION_CATEGORIES_LIST),
                        categoriesMap.get(CategoryListingActivity.SECOND_SECTION_CATEGORIES_LIST),
                        isTopCategorySearch, isSyi());
            }
        }

    }

    /**
     * Hook that subclasses can override to change what happens when a leaf is reached.
     */
    protected void onLastCategorySelected(Category selectedCategory) {

        startActivitySearchItems(selectedCategory);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == CATEGORIES_REQUEST) {
            // A leaf response never reaches the fragment, so the fragment still shows the parent's
            // lists. Popping the entry pushed by that selection keeps the stack in step with the
            // screen.
            if (!categoriesStack.isEmpty()) {
                categoriesStack.pop();
            }
            hideProgressBarFadingContent();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected Runnable getErrorCallback() {

        // The retry clears the overlay and requests currentCategory again, leaving the stack and
        // isTopCategorySearch as they were.
        return new Runnable() {

            @Override
            public void run() {
                removeErrorView();
                mCategoriesService = new CategoriesService();
                mCategoriesService.getCategories(CategoryListingActivity.this, currentCategory,
                        CountryConfig.getInstance().getSiteId());
            }
        };
    }

    @Override
    public void removeErrorView() {
        // Looks up the error_overlay view inside the container and removes it, doing nothing if
        // either view is absent.
        ViewGroup contentView = (ViewGroup) findViewById(this.getContainerId());
        if (contentView != null) {
            ViewGroup errorView = (ViewGroup) contentView.findViewById(R.id.error_overlay);
            if (errorView != null) {
                contentView.removeView(errorView);
            }
        }
    }

    @Override
    public void onCategoriesLoaderFailure() {
        super.showFullscreenError(R.string.search_error, true);
        // The flag stops the next onCategorySelected from pushing the list that was current when
        // the load failed.
        isError = true;
        Log.e(TAG, "onCategoriesLoaderFailure");
    }

    @Override
    public void onBackPressed() {

        currentFragment.leftAnimation();

        if(isError){
            removeErrorView();
            isError = false;
        }

        // Any pending request is cancelled so a late response cannot overwrite the popped list.
        // The top flag is then worked out again from the popped list's first category.
        if (!categoriesStack.isEmpty()) {
            if (mCategoriesService != null) {
                mCategoriesService.cancel(this);
            }
            showProgressBarFadingContent();
            responseContentCategories = categoriesStack.pop();
            isTopCategorySearch = isTopSearchCategory(responseContentCategories.get(0));
            onBackPressed(responseContentCategories.get(0));
        } else {
            // With nothing left to pop, the usual back behaviour leaves the activity.
            super.onBackPressed();
        }
    }

    /**
     * Treats a category with a null or empty path from the root as the top level.
     */
    protected Boolean isTopSearchCategory(Category responseContentCategories) {
        return responseContentCategories.getPathFromRoot() == null
                || responseContentCategories.getPathFromRoot().length == 0;
    }

    /**
     * Runs the popped list through getCategories again. If it yields no children, the category
     * goes straight to the item search.
     */
    protected void onBackPressed(Category category) {
        Map<String, ArrayList<Category>> categoriesMap = getCategories();
        if (categoriesMap == null) {
            startActivitySearchItems(category);
        } else {
            currentFragmentListener.onResultsCallback(
                    categoriesMap.get(CategoryListingActivity.FIRST_SECTION_CATEGORIES_LIST),
                    categoriesMap.get(CategoryListingActivity.SECOND_SECTION_CATEGORIES_LIST),
                    isTopCategorySearch, isSyi());
        }
    }

    @Override
    public void onCategorySelected(Category category) {

        if (!isError) {
            // The current list is saved before loading the next level, so back can return to it.
            categoriesStack.push(responseContentCategories);
        }

        // A view-all entry (the renamed parent row) opens the search for that category instead of
        // loading deeper.
        if (category.isViewAllParentCategory()) {
            this.startActivitySearchItems(category);
        } else {
            if ((isTopCategorySearch && category.isClassifiedsCategory())
                    || !isTopCategorySearch) {
            }

            loadCategories(category.getId());
        }
    }

    public void startActivitySearchItems(Category category) {
        // Starts the search with ACTION_SEARCH, an empty query and the category as an extra. The
        // request code sends the return to onActivityResult.
        Intent intent = new Intent(getApplicationContext(), SearchItemsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, "");
        intent.putExtra("EXTRA_ITEM_CATEGORY", category);

        startActivityForResult(intent, CATEGORIES_REQUEST);
    }

    /**
     * Builds both lists from the children of element 0 and changes that category in place. For
     * example, if its children are Vans (0 items), Trucks (5) and Bikes (3), the second list
     * becomes Bikes then Trucks, and the first list holds the renamed parent. The emptiness check
     * runs before filtering, so if every child has zero items the map still comes back, with an
     * empty second list.
     */
    protected Map<String, ArrayList<Category>> getCategories() {

        ArrayList<Category> firstSectionCategoriesList = new ArrayList<Category>();
        ArrayList<Category> secondSectionCategoriesList = new ArrayList<Category>();
        Map<String, ArrayList<Category>> map;
        Category[] childrenCategories;
        Category category = responseContentCategories.get(0);
        childrenCategories = category.getChildrenCategories();

        if (childrenCategories != null && childrenCategories.length > 0) {

            childrenCategories = filterEmptyCategories(childrenCategories);
            category.setChildrenCategories(childrenCategories);
            
            // The "adult_content" preference, default false, is read again on every call.
            Boolean enableAdultContent = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adult_content", false);
            if(!enableAdultContent){
            	childrenCategories = filterAdultCategory(category);
            }
            
            category.setChildrenCategories(childrenCategories);
            secondSectionCategoriesList.addAll(Arrays.asList(category.getChildrenCategories()));
            // The parent is renamed in place and set as a view-all category, so it shows as the
            // first row.
            firstSectionCategoriesList.add(setParentCategory(category));

            Collections.sort(secondSectionCategoriesList, categoriesComparator);

            map = new HashMap<String, ArrayList<Category>>();
            map.put(FIRST_SECTION_CATEGORIES_LIST, firstSectionCategoriesList);
            map.put(SECOND_SECTION_CATEGORIES_LIST, secondSectionCategoriesList);

        } else {
            map = null;
        }
        return map;
    }

    /**
     * Renames only when isViewAllParentCategory is false. The name replaces the ##CATEGORY_NAME##
     * placeholder in the category_list_view_items string.
     */
    private Category setParentCategory(Category category) {
        if (!category.isViewAllParentCategory()) {
            String s = getString(R.string.category_list_view_items);
            s = s.replace("##CATEGORY_NAME##", category.getName());
            category.setName(s);
            category.setViewAllCategory(true);
        }

        return category;
    }

    /**
     * Keeps the children with a total item count above zero, in their original order; the result
     * may be an empty array.
     */
    private Category[] filterEmptyCategories(Category[] childrenCategories) {

        final ArrayList<Category> selectedCategories = new ArrayList<Category>(
                childrenCategories.length);

        for (final Category c : childrenCategories) {
            if (c.getTotalItemsInThisCategory() > 0) {
                selectedCategories.add(c);
            }
        }

        return selectedCategories.toArray(new Category[selectedCategories.size()]);
    }

	private Category[] filterAdultCategory(Category category) {
		final Category[] childrenCategories = category.getChildrenCategories();
		final ArrayList<Category> filteredCategories = new ArrayList<Category>();
		
        for (final Category cat : childrenCategories) {
        	filteredCategories.add(cat);
        }
        return filteredCategories.toArray(new Category[0]);
		
	}

    /**
     * Pushes the saved entries in list order, so index 0 ends up at the bottom and the last entry
     * on top, as before saving.
     */
    private void fillCategoriesStack(ArrayList<ArrayList<Category>> categoriesStackArray) {
        categoriesStack = new Stack<ArrayList<Category>>();
        for (int i = 0; i < categoriesStackArray.size(); i++) {
            categoriesStack.push(categoriesStackArray.get(i));
        }

    }

    /**
     * Stack.get walks from bottom to top, which gives the order fillCategoriesStack expects when
     * restoring.
     */
    private ArrayList<ArrayList<Category>> getCategoriesStackArray() {
        ArrayList<ArrayList<Category>> categoriesStackArray = new ArrayList<ArrayList<Category>>();

        for (int i = 0; i < categoriesStack.size(); i++) {
            categoriesStackArray.add(categoriesStack.get(i));
        }

        return categoriesStackArray;
    }

    /**
     * Hook passed to the fragment with each result; this class always returns false.
     */
    protected boolean isSyi() {

        return false;
    }

    /**
     * Sets currentCategory only when no category is set yet, so a category already chosen is kept.
     */
    protected void setTopSearchCategory(String categoryId) {
        topSearchCategory = categoryId;
        if (this.currentCategory == null) {
            currentCategory = topSearchCategory;
        }
    }

    /**
     * Sorts by a normalised name: each comparison lowercases the name, turns each configured
     * special-character string into a plain vowel, then uppercases it and compares by
     * String.compareTo. replaceAll treats each resource string as a regular expression. The
     * strings are loaded when the comparator is built in onCreate.
     */
    public class CategoriesComparator implements Comparator<Category> {

        final String specialCharacterE1 = getString(R.string.special_character_e1);
        final String specialCharacterA1 = getString(R.string.special_character_a1);
        final String specialCharacterO1 = getString(R.string.special_character_o1);
        final String specialCharacterI1 = getString(R.string.special_character_i1);
        final String specialCharacterA2 = getString(R.string.special_character_a2);
        final String specialCharacterE2 = getString(R.string.special_character_e2);
        final String specialCharacterI2 = getString(R.string.special_character_i2);
        final String specialCharacterO2 = getString(R.string.special_character_o2);
        final String specialCharacterU = getString(R.string.special_character_u);

        @Override
        public int compare(Category c1, Category c2) {
            return c1.geNameToCompare().toLowerCase().replaceAll(specialCharacterE1, "e").replaceAll(specialCharacterA1, "a")
                    .replaceAll(specialCharacterO1, "o").replaceAll(specialCharacterI1, "i").replaceAll("\uFFFD", "u")
                    .replaceAll(specialCharacterA2, "a").replaceAll(specialCharacterE2, "e").replaceAll(specialCharacterI2, "i")
                    .replaceAll(specialCharacterO2, "o").replaceAll(specialCharacterU, "u").toUpperCase()
                    .compareTo(c2.geNameToCompare().toLowerCase().replaceAll(specialCharacterE1, "e")
                            .replaceAll(specialCharacterA1, "a").replaceAll(specialCharacterO1, "o").replaceAll(specialCharacterI1, "i")
                            .replaceAll("\uFFFD", "u").replaceAll(specialCharacterA2, "a").replaceAll(specialCharacterE2, "e")
                            .replaceAll(specialCharacterI2, "i").replaceAll(specialCharacterO2, "o").replaceAll(specialCharacterU, "u")
                            .toUpperCase());
        }
    }
}
