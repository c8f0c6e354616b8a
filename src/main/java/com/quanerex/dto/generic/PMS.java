/*
 * Serializable holder for a query, a tool id and a type that says whether it belongs to a search
 * or an item view.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;

public class PMS implements Serializable {

    private String query;
    private String toolId;
    private PMSType type;

    public PMSType getType() {
        return type;
    }

    public void setType(PMSType type) {
        this.type = type;
    }

    public String getToolId() {
        return toolId;
    }

    public void setToolId(String toolId) {
        this.toolId = toolId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The two contexts a PMS entry can be tied to.
     */
    public enum PMSType {
        SEARCH,
        VIP
    }
}
