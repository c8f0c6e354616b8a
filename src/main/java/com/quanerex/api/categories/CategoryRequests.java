/*
 * Holds the category search request, which looks up categories for an item title on the configured
 * site, either within a given category or from a price and vertical.
 */
package com.quanerex.api.categories;

import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.syi.CategoriesSearch;
import com.quanerex.services.CountryConfig;

import java.math.BigDecimal;

public class CategoryRequests {

    public static final String MOTORS_VERTICAL = "motors";
    public static final String CORE_VERTICAL = "core";

    /**
     * Runs one of the two search overloads of CategoryService, chosen by which constructor filled
     * the fields.
     */
    public static class CategoriesSearchRequest extends BaseSpiceRequest<CategoriesSearch, CategoryService> {

        private String title;
        private String category;
        private BigDecimal price;
        private String vertical;

        public CategoriesSearchRequest(String title, String category) {
            super(CategoriesSearch.class, CategoryService.class, false);
            this.title = title;
            this.category = category;
         }

        public CategoriesSearchRequest(String title, BigDecimal price, String vertical){
            super(CategoriesSearch.class, CategoryService.class, false);
            this.title = title;
            this.price = price;
            this.vertical = vertical;

        }


        @Override
        protected CategoriesSearch loadData() {
            // A non-null category selects the category_id search. Otherwise the price-and-vertical
            // form runs, which calls price.toString() and therefore needs the price from the
            // three-argument constructor.
            if(category != null){
                return getService().search(CountryConfig.getInstance().getSiteId(), title, category);
            }else {
                return getService().search(CountryConfig.getInstance().getSiteId(), title, price.toString(), vertical);
            }
        }
    }

}
