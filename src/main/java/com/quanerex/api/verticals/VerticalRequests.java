/*
 * Loads a vertical's categories for the current country's site. The code is uppercased first, so
 * MOTORS_VERTICAL "mot" is requested as "MOT".
 */
package com.quanerex.api.verticals;

import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.syi.Vertical;
import com.quanerex.services.CountryConfig;

public class VerticalRequests {

    public static class VerticalCategoriesRequest extends BaseSpiceRequest<Vertical, VerticalsService> {

        private String vertical;

        public VerticalCategoriesRequest(String vertical) {
            super(Vertical.class, VerticalsService.class, false);
            this.vertical = vertical;
        }

        @Override
        protected Vertical loadData() {
            // The site id comes from CountryConfig when the request runs.
            return getService().getVerticalCategories(CountryConfig.getInstance().getSiteId(), vertical.toUpperCase());
        }
    }


    public static final String MOTORS_VERTICAL = "mot";
    public static final String REAL_ESTATE_VERTICAL = "res";
    public static final String SERVICES_VERTICAL = "srv";
}
