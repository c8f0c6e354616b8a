/*
 * Pairs an attribute with a chosen valueId. equals and hashCode add valueId to the base id
 * comparison, so one attribute with two different values gives two distinct combinations. Catalog
 * depends on this when it compares a selected combination with a used one.
 */
package com.quanerex.dto.generic;

public class AttributeCombination extends AbstractAttribute {

    private String valueId;

    public String getValueId() {
        return valueId;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AttributeCombination that = (AttributeCombination) o;

        if (valueId != null ? !valueId.equals(that.valueId) : that.valueId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Same pattern as Attribute: 31 * base id hash + valueId hash, with null counting as 0.
        int result = super.hashCode();
        result = 31 * result + (valueId != null ? valueId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AttributeCombination{" +
                "valueId='" + valueId + '\'' +
                "} " + super.toString();
    }
}
