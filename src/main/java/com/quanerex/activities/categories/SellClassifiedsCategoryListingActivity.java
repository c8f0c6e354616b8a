/*
 * Drives the SYI category picker for one vertical, whose id each subclass supplies. When the top
 * category from the launching intent is loaded, a remote vertical request runs through the spice
 * manager instead of the superclass loader. onRequestSuccess filters and stores the vertical, then
 * sends its top and child categories to the fragment as a two-section top search. mRequestPending,
 * saved with the vertical and the top category, lets a recreated activity reattach to a request
 * still in flight under the same cache key. Back navigation at the top level re-sends the stored
 * lists.
 */
package com.quanerex.activities.categories;

import android.os.Bundle;

import com.quanerex.api.verticals.VerticalRequests;
import com.quanerex.components.ApplicationController;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.syi.Vertical;
import com.quanerex.services.CountryConfig;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SellClassifiedsCategoryListingActivity extends SellCategoryListingActivity 
    implements PendingRequestListener<Vertical> {
    
    private static final String SAVED_TOP_CATEGORY = "SAVED_TOP_CATEGORY";
    private static final String SAVED_VERTICAL = "SAVED_VERTICAL";
    private static final String SAVED_REQUEST_PENDING = "SAVED_REQUEST_PENDING";

    /**
     * These fields are saved in onSaveInstanceState and restored in onRestoreInstanceState;
     * mVertical must be set before getCategoriesMap is called.
     */
    protected String mTopCategory = null;
    protected Vertical mVertical;
    protected boolean mRequestPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh start takes the top category from the same intent extra the superclass uses for
        // its starting category, so loading that id goes through the vertical request.
        if(savedInstanceState == null){
            final String syiCatId = this.getIntent().getStringExtra("SYI_CAT_ID");
            if(syiCatId != null){
                mTopCategory = syiCatId;
            }
        }else if(savedInstanceState.getBoolean(SAVED_REQUEST_PENDING)){
            // A request still pending when state was saved is reattached before super.onCreate, so
            // its result reaches onRequestSuccess. If none is found, onRequestNotFound clears the
            // flag.
            getSpiceManager().addListenerIfPending(Vertical.class, getCacheKey(), this);
        }

        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVED_TOP_CATEGORY, mTopCategory);
        outState.putSerializable(SAVED_VERTICAL, mVertical);
        outState.putBoolean(SAVED_REQUEST_PENDING, mRequestPending);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mTopCategory = savedInstanceState.getString(SAVED_TOP_CATEGORY);
        mVertical = (Vertical) savedInstanceState.getSerializable(SAVED_VERTICAL);
        mRequestPending = savedInstanceState.getBoolean(SAVED_REQUEST_PENDING);
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    protected abstract String getVerticalId();
    
    @Override
    protected void loadCategories(String currentCategory) {
        // Only the top category id triggers the vertical request, cached for one minute under
        // getCacheKey; any other id goes to the superclass loader.
        if(currentCategory.equals(mTopCategory)){
            isTopCategorySearch = true;
            VerticalRequests.VerticalCategoriesRequest request = new VerticalRequests.VerticalCategoriesRequest(getVerticalId());
            getSpiceManager().execute(request, getCacheKey(), DurationInMillis.ONE_MINUTE, this);
            mRequestPending = true;
        }else{
            super.loadCategories(currentCategory);
        }
    }

    @Override
    public void onRequestNotFound() {
        mRequestPending = false;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Clears the pending flag and hands off to the superclass failure handling.
        mRequestPending = false;
        super.onCategoriesLoaderFailure();
    }

    @Override
    protected Runnable getErrorCallback() {
        // On top search the retry removes the error view and reruns the vertical request for
        // mTopCategory; otherwise the superclass retry is used.
        return isTopCategorySearch?new Runnable() {
            @Override
            public void run() {
                removeErrorView();
                loadCategories(mTopCategory);
            }
        }:super.getErrorCallback();
    }

    @Override
    public void onRequestSuccess(Vertical vertical) {
        if(responseContentCategories == null){
            responseContentCategories = new ArrayList<Category>();
        }
        
        // Filtering is skipped when the full motors sell flow is on, so every returned category is
        // kept.
        if ( !ApplicationController.getInstance().useFullSellMotorsFlow() ) {
            filterCategories( vertical );
        }
        
        Category rootCategory = new Category();

        // A missing top list becomes empty, so the root gets no children and getCategoriesMap can
        // wrap the array.
        if ( vertical.getTopCategories() == null ) {
            vertical.setTopCategories(new Category[0]);
        }
        rootCategory.addAllChildren(vertical.getTopCategories());
        
        // A root holding the top categories is appended to responseContentCategories, which is
        // created on first use.
        responseContentCategories.add(rootCategory);
        
        mRequestPending = false;
        mVertical = vertical;
        
        Map<String, ArrayList<Category>> categoriesMap = getCategoriesMap();
        
        if(currentFragmentListener != null){
            // Passing true with isSyi(), which this hierarchy returns as true, gives the
            // fragment's SYI top-search layout: section 0 lists the top categories, section 1 the
            // children, and neither has a header.
            currentFragmentListener.onResultsCallback(
                    categoriesMap.get("FIRST_SECTION_CATEGORIES_LIST"),
                    categoriesMap.get("SECOND_SECTION_CATEGORIES_LIST"),
                    true,
                    isSyi());
        }
    }
    
    /**
     * Replaces both arrays of the vertical in place with their filtered copies; null arrays become
     * empty.
     */
    private void filterCategories( Vertical vertical ) {
        vertical.setTopCategories( filterCategories(vertical.getTopCategories()));
        vertical.setChildrenCategories(filterCategories(vertical.getChildrenCategories()));
    }

    /**
     * Keeps only ids in the country's publishable list and preserves input order. For example, ids
     * [a, b, c] with availables [c, a] give [a, c]. A null categories array gives an empty array.
     */
    private Category[] filterCategories(Category[] categories){
        if(categories == null){
            return new Category[0];
        }
        final List<String> availables = CountryConfig.getInstance().getAvailablesCategoriesForPublish();
        
        ArrayList<Category> listCategories = new ArrayList<Category>(Arrays.asList(categories));
        // Removal goes through the iterator so the list can shrink while it is walked.
        Iterator<Category> iterator = listCategories.iterator();
        while(iterator.hasNext()){
            Category c = iterator.next();
            if(availables.indexOf(c.getId())== -1)
                iterator.remove();
        }
        
        return listCategories.toArray(new Category[0]);
    }
    
    @Override
    protected void onBackPressed(Category category) {
        // At the top level, back re-sends the stored vertical's lists instead of delegating, which
        // needs mVertical to be set.
        if(isTopCategorySearch){
            Map<String, ArrayList<Category>> categoriesMap = getCategoriesMap();
            if(currentFragmentListener != null){
                currentFragmentListener.onResultsCallback(
                        categoriesMap.get("FIRST_SECTION_CATEGORIES_LIST"),
                        categoriesMap.get("SECOND_SECTION_CATEGORIES_LIST"),
                        true,
                        isSyi());
            }
        }else{
            super.onBackPressed(category);
        }
    }
    
    public Map<String, ArrayList<Category>> getCategoriesMap(){
        // Fresh ArrayLists are built on each call, so the lists given to the fragment are not
        // backed by the vertical's arrays.
        ArrayList<Category> topCategories = new ArrayList<Category>(Arrays.asList(mVertical.getTopCategories()));
        ArrayList<Category> secondaryCategories = new ArrayList<Category>(Arrays.asList(mVertical.getChildrenCategories()));
        
        Map<String, ArrayList<Category>> results = new HashMap<String, ArrayList<Category>>();
        results.put("FIRST_SECTION_CATEGORIES_LIST", topCategories);
        results.put("SECOND_SECTION_CATEGORIES_LIST", secondaryCategories);
        
        return results;
    }
    
    public String getCacheKey(){
        // Example: a vertical id of mot gives SELL_CATEGORIES_MOT. The same key is used by execute
        // and addListenerIfPending.
        return "SELL_CATEGORIES_" + getVerticalId().toUpperCase(); 
    }
    
    /**
     * Lets a caller supply the vertical that getCategoriesMap and onBackPressed read, without a
     * request.
     */
    public void setVertical(Vertical vertical){
        mVertical = vertical;
    }
}
