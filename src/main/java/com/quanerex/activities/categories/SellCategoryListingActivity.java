/*
 * Category picker for the SYI flow. It starts from a category id passed in the launching intent,
 * keeps side navigation off, and returns the final chosen category to the caller as the activity
 * result.
 */
package com.quanerex.activities.categories;

import android.content.Intent;
import android.os.Bundle;

import com.quanerex.dto.generic.Category;

import java.util.ArrayList;
import java.util.Map;

public class SellCategoryListingActivity extends CategoryListingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a fresh start reads the intent extra, and the value is set before super.onCreate so
        // the superclass sees it.
        if(savedInstanceState == null){
            final String syiCatId = this.getIntent().getStringExtra("SYI_CAT_ID");
            if(syiCatId != null){
                currentCategory = syiCatId;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override 
    protected void onStart() {
        super.onStart();
        setSideNavigationStatus(false);
    }
    
    @Override
    protected boolean shouldIgnoreParent() {
        return true;
    }

    @Override
    protected void onLastCategorySelected(Category category) {
        Intent intent = getIntent();
        // The chosen category travels back on the launching intent, together with RESULT_OK.
        intent.putExtra("SYI_SELECTED_CAT_ID",
                category);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    protected boolean isSyi() {
        return true;
    }
    
    @Override
    protected Map<String, ArrayList<Category>> getCategories(){
        Map<String, ArrayList<Category>> categoriesMap = super.getCategories();
        // On top search the first list is replaced by null, which the fragment's SYI layout treats
        // as the single-section case.
        if(isTopCategorySearch){
            categoriesMap.put("FIRST_SECTION_CATEGORIES_LIST", null);
        }
        
        return categoriesMap;
    }
}
