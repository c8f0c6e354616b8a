/*
 * Background request that fetches the attribute set for one model, year and version through the
 * catalog service, and returns it as an Attributes result.
 */
package com.quanerex.api.catalog;

import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.syi.Attributes;

public class AttributesAvailableRequest extends BaseSpiceRequest<Attributes, CatalogService> {

    private String modelId;
    private String year;
    private String version;
    private String userType;

    public AttributesAvailableRequest() {
        super(Attributes.class, CatalogService.class, true);
    }

    /**
     * The first argument is stored as the model id that fills the catalog path.
     */
    public AttributesAvailableRequest(String categoryId, String year, String version) {
        super(Attributes.class, CatalogService.class, true);
        this.modelId = categoryId;
        this.year = year;
        this.version = version;
        this.userType = userType;
    }

    @Override
    protected Attributes loadData() {
        // All three stored values become path segments, and they stay null after the no-argument
        // constructor.
        return getService().getAttributesAvailable(modelId, year, version);
    }
}
