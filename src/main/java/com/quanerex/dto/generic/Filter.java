/*
 * Describes one search filter: its id, name, type, the values it offers and the one the user
 * picked. The is...Filter helpers compare the id with fixed constants, while the brand and model
 * checks first fill a site id and category id into a template. Equality and hashing use only the
 * id and the exact class. MultipleValueFilter overrides the selection methods to handle several
 * picked values.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;

public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String FILTER_TYPE_BOOLEAN = "boolean";
    public static final String FILTER_TYPE_TEXT = "text";
    public static final String FILTER_PRICE_ID = "price";
    public static final String FILTER_CATEGORY_ID = "category";
    public static final String FILTER_STATE_ID = "state";
    private static final String FILTER_CITY_ID = "city";
    private static final String FILTER_NEIGHBORHOOD_ID = "neighborhood";
    public static final String FILTER_YEAR_ID = "years";
    /**
     * Templates, not literal ids: every ##CATEGORY_ID## and ##SITE_ID## is replaced before
     * comparing or returning, as in isBrandFilter and getModelFilterId.
     */
    public static final String FILTER_MODEL_ID = "999##CATEGORY_ID##-A##SITE_ID##_##CATEGORY_ID##_2";
    public static final String FILTER_BRAND_ID = "999##CATEGORY_ID##-A##SITE_ID##_##CATEGORY_ID##_1";

    public static final String FIRST_COLOR_ID = "83000";
    public static final String SECOND_COLOR_ID = "73001";

    public static final String SIZE_ID = "73002";

    public static final String FILTER_SORT_ID = "sort";
    public static final String FILTER_ADULT_ID = "adult_content";

    private static final String FILTER_TOTAL_METERS_ID = "159-MTRSTOTAL";

    protected String id;
    protected String name;
    protected String type;
    protected FilterValue[] values;
    protected FilterValue selectedValue;

    /**
     * Stays null until setDisplay is called.
     */
    protected Display displayMode;

    public enum Display {
        HIDDEN,
        NORMAL
    }

    public FilterValue getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(FilterValue selectedValue) {
        this.selectedValue = selectedValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * For a "boolean" filter the label is the name of its first value, so values must hold at
     * least one element; otherwise name is returned.
     */
    public String getName() {
        return "boolean".equals(type) ? values[0].getName() : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FilterValue[] getValues() {
        return values;
    }

    public void setValues(FilterValue[] values) {
        this.values = values;
    }

    /**
     * An empty array leaves values null rather than empty, and a null array throws. Each SortValue
     * is wrapped, so only its id and name carry over. Not an overload of setValues: JSON mappers
     * would pick either one for "values".
     */
    public void setSortValues(SortValue[] values) {
        FilterValue[] filterValues = null;
        if (values.length > 0) {
            filterValues = new FilterValue[values.length];
            for (int i = 0; i < values.length; i++) {
                filterValues[i] = new FilterValue(values[i]);
            }
        }
        this.values = filterValues;
    }

    public Display getDisplay() {
        return displayMode;
    }

    /**
     * Upper-cases the input before the enum lookup, so "hidden" and "Hidden" both map to HIDDEN.
     * Any other text throws IllegalArgumentException, and null throws a NullPointerException.
     */
    public void setDisplay(String displayMode) {
        this.displayMode = Display.valueOf(displayMode.toUpperCase());
    }

    /**
     * Reads the id straight from selectedValue, so calling it with no selection throws;
     * hasSelectedValue can be checked first.
     */
    public String getSelectedValueIdentifier() {
        return selectedValue.getId();
    }

    /**
     * A filter counts as selected only when the value exists, is not the shared AllFilterValue
     * instance and does not have the id "ROOT".
     */
    public Boolean hasSelectedValue() {
        return selectedValue != null
                        && !AllFilterValue.getInstance().equals(selectedValue)
                        && !"ROOT".equals(selectedValue
                                        .getId());
    }

    public Boolean isCategoryFilter() {
        return FILTER_CATEGORY_ID.equals(id);
    }

    public boolean isAdultFilter() {
        return FILTER_ADULT_ID.equals(id);
    }

    public Boolean isSortFilter() {
        return FILTER_SORT_ID.equals(id);
    }

    public Boolean isStateFilter() {
        return FILTER_STATE_ID.equals(id);
    }

    public Boolean isCityFilter() {
        return FILTER_CITY_ID.equals(id);
    }

    public Boolean isNeighborhoodFilter() {
        return FILTER_NEIGHBORHOOD_ID.equals(id);
    }

    public Boolean isPriceFilter() {
        return FILTER_PRICE_ID.equals(id);
    }

    public Boolean isTotalMetersFilter() {
        return FILTER_TOTAL_METERS_ID.equals(id);
    }

    /**
     * Built only from id, matching equals, so two filters with the same id share a hash bucket
     * whatever their values or selection.
     */
    @Override
    public int hashCode() {
        return 31 + ((id == null) ? 0 : id.hashCode());
    }

    public Boolean isMultipleValueFilter() {
        return false;
    }

    /**
     * Requires the exact same runtime class, so a MultipleValueFilter never equals a plain Filter
     * even when both have the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Filter other = (Filter) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public Boolean isYearFilter() {
        return FILTER_YEAR_ID.equals(id);
    }

    /**
     * With siteId "MLA" and categoryId "1744" the template becomes "9991744-AMLA_1744_1".
     * String.replace changes every occurrence, so both category placeholders are filled. A null id
     * on this filter throws.
     */
    public boolean isBrandFilter(String siteId, String categoryId) {
        String brandFilterId = FILTER_BRAND_ID.replace("##SITE_ID##", siteId).replace(
                "##CATEGORY_ID##", categoryId);
        return id.equals(brandFilterId);
    }

    public boolean isModelFilter(String siteId, String categoryId) {
    	String modelFilterId = FILTER_MODEL_ID.replace("##SITE_ID##", siteId).replace(
                "##CATEGORY_ID##", categoryId);
        return id.equals(modelFilterId);
    }

    public static String getModelFilterId(String siteId, String categoryId) {
    	String modelFilterId = FILTER_MODEL_ID.replace("##SITE_ID##", siteId).replace(
                "##CATEGORY_ID##", categoryId);
        return modelFilterId;
    }

    public static String geBrandFilterId(String siteId, String categoryId) {
    	String brandFilterId = FILTER_BRAND_ID.replace("##SITE_ID##", siteId).replace(
                "##CATEGORY_ID##", categoryId);
        return brandFilterId;
    }

    /**
     * Applies the same placeholder filling as the brand and model helpers to any template the
     * caller passes.
     */
    public static String getFilterId(String siteId, String categoryId, String modelFilterId) {
        return modelFilterId.replace("##SITE_ID##", siteId).replace(
                "##CATEGORY_ID##", categoryId);
    }

}
