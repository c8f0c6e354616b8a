/*
 * Wraps the attribute fetch for one category as a request. The constructor fixes the result type
 * and service interface, and loadData passes the stored category id to the service.
 */
package com.quanerex.dto.syi;

import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.api.categories.AttributesService;

public class AttributesRequests {
    public static class AttributesRequest extends
    BaseSpiceRequest<Attributes, AttributesService> {
    	private String categoryId;
    	public AttributesRequest(String categoryId) {
    		super(Attributes.class, AttributesService.class, false);
    		this.categoryId = categoryId;
    	}

    	@Override
    	protected Attributes loadData() {
    		return getService().getAttributes(categoryId);
    	}
    }
}
