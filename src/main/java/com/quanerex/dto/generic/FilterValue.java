/*
 * Single option inside a Filter, extending SortValue with the category path to reach it and a
 * result count. A plain SortValue can be lifted into a FilterValue, which is how
 * Filter.setSortValues builds its array.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;

public class FilterValue extends SortValue implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Category[] pathFromRoot;

    /**
     * Number of results for this value; stays 0 unless set.
     */
    protected int results;

    public FilterValue() {
        super();
    }

    /**
     * Copies only id and name; pathFromRoot stays null and results stays 0.
     */
    public FilterValue(SortValue sv) {
        super();
        this.id = sv.id;
        this.name = sv.name;
    }

    public Category[] getPathFromRoot() {
        return pathFromRoot;
    }

    public void setPathFromRoot(Category[] pathFromRoot) {
        this.pathFromRoot = pathFromRoot;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }
    
    public boolean isCustomPriceFilter() {
        return false;
    }
    
    /**
     * Returns just the name, which may be null when nothing set it.
     */
    @Override
    public String toString() {
        return name;
    }

}
