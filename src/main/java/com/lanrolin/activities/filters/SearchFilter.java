/*
 * Holds the search filters a user has picked: display names for category, brand, model, location,
 * price range and year range, backend ids for each, attribute ids for brand and model, a free-text
 * query and a date. isSelected tells whether any display name or the query is set, and isFilter
 * whether something is selected while the query is empty. toString renders either the query or the
 * display names joined by " > ". equals and hashCode use only the display names and the query, so
 * two filters that differ only in ids or date count as equal. Jackson skips the two boolean checks
 * when writing JSON.
 */
package com.lanrolin.activities.filters;

import java.io.Serializable;
import java.util.Date;

import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Representation of the filters already selected
 */
public class SearchFilter implements Serializable {
    private String brand;
    /**
     * A Identifier of the brand. to be used by the backends
     */
    private String brandId;
    /**
     * Not part of equals, hashCode or toString; it is only stored and returned.
     */
    private String brandAttributeId;
    private String model;
    /**
     * A Identifier of the model, to be used by the backends.
     */
    private String modelId;
    private String modelAttributeId;

    private String category;
    /**
     * A Identifier of the category. to be used by the backends
     */
    private String categoryId;

    private String location;
    /**
     * A Identifier of the location. to be used by the backends
     */
    private String locationId;

    private String priceRange;
    /**
     * A Identifier of the price ranges. to be used by the backends
     */
    private String priceRangeId;

    private String yearRange;
    /**
     * A Identifier of the year ranges. to be used by the backends
     */
    private String yearRangeId;

    /**
     * Written only through setQuery; equals, hashCode, isSelected, isFilter and toString all read
     * it.
     */
    private String query;
    /**
     * Left out of equals, hashCode and toString.
     */
    private Date date;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getYearRange() {
        return yearRange;
    }

    public void setYearRange(String yearRange) {
        this.yearRange = yearRange;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * True only when the query is null or empty and at least one display name is set. Example:
     * category "Cars" with a null query gives true; adding query "red" makes it false whatever
     * else is set.
     */
    @JsonIgnore
    public boolean isFilter() {
        return isEmpty(query) && isSelected();
    }

    /**
     * Null-safe comparison of location, category, brand, model, priceRange, query and yearRange;
     * the same seven fields feed hashCode, which keeps equal filters hashing alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchFilter)) return false;

        SearchFilter filter = (SearchFilter) o;

        if (location != null ? !location.equals(filter.location) : filter.location != null)
            return false;
        if (category != null ? !category.equals(filter.category) : filter.category != null)
            return false;
        if (brand != null ? !brand.equals(filter.brand) : filter.brand != null) return false;
        if (model != null ? !model.equals(filter.model) : filter.model != null) return false;
        if (priceRange != null ? !priceRange.equals(filter.priceRange) : filter.priceRange != null)
            return false;
        if (query != null ? !query.equals(filter.query) : filter.query != null) return false;
        if (yearRange != null ? !yearRange.equals(filter.yearRange) : filter.yearRange != null)
            return false;

        return true;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0; each step multiplies by 31 before adding the next field.
        int result = brand != null ? brand.hashCode() : 0;
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (priceRange != null ? priceRange.hashCode() : 0);
        result = 31 * result + (yearRange != null ? yearRange.hashCode() : 0);
        result = 31 * result + (query != null ? query.hashCode() : 0);
        return result;
    }


    /**
     * Commons Lang isNotEmpty treats null and the empty string alike, so a field set to "" does
     * not count; ids alone never make a selection.
     */
    @JsonIgnore
    public boolean isSelected() {
        return isNotEmpty(category) || isNotEmpty(brand) || isNotEmpty(model) || isNotEmpty(location) || isNotEmpty(priceRange) ||
                isNotEmpty(yearRange) || isNotEmpty(query);
    }

    /**
     * Returns the raw query, possibly null, unless isFilter holds; then the query is empty and the
     * display names are joined instead.
     */
    @Override
    public String toString() {
        //Get the query if we have not filter selected.
        String string = query;
        if (this.isFilter()) {
            //Make a string with the ">" separator.
            final StringBuilder builder = new StringBuilder(category != null ? category : "");
            if (isNotEmpty(brand)) {
                // The separator is added only when the builder already holds more than one
                // character, so the first part present gets none. Example: category "Cars", brand
                // "Ford", location "Lima" gives "Cars > Ford > Lima"; no category with brand
                // "Ford" and model "Ka" gives "Ford > Ka".
                if (builder.length() > 1) {
                    builder.append(" > ");
                }
                builder.append(brand);
            }
            if (isNotEmpty(model)) {
                if (builder.length() > 1) {
                    builder.append(" > ");
                }
                builder.append(model);
            }
            if (isNotEmpty(yearRange)) {
                if (builder.length() > 1) {
                    builder.append(" > ");
                }
                builder.append(yearRange);
            }
            if (isNotEmpty(priceRange)) {
                if (builder.length() > 1) {
                    builder.append(" > ");
                }
                builder.append(priceRange);
            }
            if (isNotEmpty(location)) {
                if (builder.length() > 1) {
                    builder.append(" > ");
                }
                builder.append(location);
            }
            string = builder.toString();
        }
        return string;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getPriceRangeId() {
        return priceRangeId;
    }

    public void setPriceRangeId(String priceRangeId) {
        this.priceRangeId = priceRangeId;
    }

    public String getYearRangeId() {
        return yearRangeId;
    }

    public void setYearRangeId(String yearRangeId) {
        this.yearRangeId = yearRangeId;
    }

    public String getBrandAttributeId() {
        return brandAttributeId;
    }

    public void setBrandAttributeId(String brandAttributeId) {
        this.brandAttributeId = brandAttributeId;
    }

    public String getModelAttributeId() {
        return modelAttributeId;
    }

    public void setModelAttributeId(String modelAttributeId) {
        this.modelAttributeId = modelAttributeId;
    }
}
