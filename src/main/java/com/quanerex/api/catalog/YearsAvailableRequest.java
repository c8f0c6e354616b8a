/*
 * Background request that lists the years available for one model through the catalog service, and
 * returns the result as an Attribute.
 */
package com.quanerex.api.catalog;

import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.generic.Attribute;

public class YearsAvailableRequest extends BaseSpiceRequest<Attribute, CatalogService> {

    private String modelId;

    public YearsAvailableRequest() {
        super(Attribute.class, CatalogService.class, true);
    }

    /**
     * The argument is kept as the model id that fills the catalog path.
     */
    public YearsAvailableRequest(String categoryId) {
        super(Attribute.class, CatalogService.class, true);
        this.modelId = categoryId;
    }

    @Override
    protected Attribute loadData() {
        return getService().getYearsAvailable(modelId);
    }
}
