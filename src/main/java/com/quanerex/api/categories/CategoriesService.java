/*
 * Loads either the top-level categories of a site or a single child category, then hands the
 * parsed list to a caller that implements CategoriesServiceInterface. getCategories picks the URL
 * and records in a field which kind of search it started. The success callback later parses the
 * body using that field, so parsing depends on the flag left by the latest call. Both success and
 * failure are reported to the receiver, and a body that fails to parse gives an empty list rather
 * than a failure.
 */
package com.quanerex.api.categories;

import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.ServiceManager;
import com.quanerex.dto.generic.Category;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.android.logging.Log;

import java.util.ArrayList;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;

public class CategoriesService extends BaseService {

    private static final String SERVICE_CHILD_CATEGORY_URL = "/categories/##CATEGORY_ID##";
    private static final String SERVICE_TOP_CATEGORY_URL = "/sites/##SITE_ID##/categories";

    /**
     * Set by getCategories and read in parseCategories: true means the body is a JSON array, false
     * means it is a single object.
     */
    private Boolean isTopCategorySearch;

    public void getCategories(Object caller, String id, String siteId){
        String url;
        // A null id means a top-level search; for example, site id "S1" gives
        // "/sites/S1/categories".
        if(id == null){
            url = SERVICE_TOP_CATEGORY_URL.replace("##SITE_ID##", siteId);
            isTopCategorySearch = true;
        }else{
            url = SERVICE_CHILD_CATEGORY_URL.replace("##CATEGORY_ID##", id);
            isTopCategorySearch = false;
        }

        AbstractServiceCallback serviceCallback = new AbstractServiceCallback(this, client) {
            @Override
            public void onClientSuccess(Object receiver, String content, Header[] headers) {
                // The receiver is cast without a check, so the caller passed to getCategories must
                // implement CategoriesServiceInterface.
                CategoriesServiceInterface categoriesServiceInterface = (CategoriesServiceInterface) receiver;
                categoriesServiceInterface.onCategoriesLoaderSuccess(parseCategories(content));
                Log.d(TAG, "Categories getted.");
            }

            @Override
            public void onClientFailure(Object receiver, Throwable error, String content) {
                CategoriesServiceInterface categoriesServiceInterface = (CategoriesServiceInterface) receiver;
                categoriesServiceInterface.onCategoriesLoaderFailure();
                Log.d(TAG, "API Call Categories failed. Error: " + error.toString());
            }
        };
        ServiceManager.getInstance().get(url, null, caller, serviceCallback, false);

    }

    /**
     * Returns a mutable list. A single child category is wrapped in a one-element array so both
     * branches share the copy loop, and any exception is logged together with the body and leaves
     * the list empty.
     */
    private ArrayList<Category> parseCategories(String content){
        ArrayList<Category> categoriesArray = new ArrayList<Category>();
        try {
            ObjectMapper mapper = MLObjectMapper.getInstance();
            Category [] categories;
            if(isTopCategorySearch){
                categories = mapper.readValue(content, Category[].class);
            }else{
                Category category = mapper.readValue(content, Category.class);
                categories = new Category[] { category };
            }
            for (int i=0; i<categories.length; i++) {
                categoriesArray.add(categories[i]);
            }
        } catch (Exception e) {
            Log.e(TAG, "Json parse exception while parsing response with categories. Body: "+content,e);
        }
        return categoriesArray;
    }

}
