/*
 * Background request that lists the versions available for a model in a given year by delegating
 * to the catalog service, and returns an Attribute.
 */
package com.quanerex.api.catalog;

import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.generic.Attribute;

public class VersionsAvailableRequest extends BaseSpiceRequest<Attribute, CatalogService> {

    private String modelId;
    private String year;

    public VersionsAvailableRequest() {
        super(Attribute.class, CatalogService.class, true);
    }

    public VersionsAvailableRequest(String modelId, String year) {
        super(Attribute.class, CatalogService.class, true);
        this.modelId = modelId;
        this.year = year;
    }

    @Override
    protected Attribute loadData() {
        // Uses the model id and year set by the two-argument constructor; both stay null after the
        // no-argument one.
        return getService().getVersionsAvailable(modelId, year);
    }
}
