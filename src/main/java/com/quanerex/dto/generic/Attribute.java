/*
 * Extends the base attribute with a value type, a maximum length, nested values, group id and
 * name, tags and a placeholder. The value-type predicates read valueType. Equality and hashing
 * combine id with the group id.
 */
package com.quanerex.dto.generic;

import com.quanerex.dto.syi.AttributeTag;

import java.util.ArrayList;

public class Attribute extends AbstractAttribute {

    private static final String VALUE_NUMBER_UNIT = "number_unit";
    private static final String VALUE_TYPE_NUMBER = "number";
    private static final String VALUE_TYPE_LIST = "list";
    private static final String VALUE_TYPE_BOOLEAN = "boolean";
    private static final String VALUE_TYPE_GROUP = "group";
    private static final String VALUE_TYPE_STRING = "string";

    private String valueType;
    /**
     * An int, so it reads 0 when never set.
     */
    private int valueMaxLength;
    /**
     * Nested Attribute instances; nothing in this class reads them.
     */
    private ArrayList<Attribute> values;
    private String attributeGroupId;
    private String attributeGroupName;
    private AttributeTag tags;
    private String placeholder;

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public int getValueMaxLength() {
        return valueMaxLength;
    }

    public void setValueMaxLength(int valueMaxLength) {
        this.valueMaxLength = valueMaxLength;
    }

    public AttributeTag getTags() {
        return tags;
    }

    public void setTags(AttributeTag tags) {
        this.tags = tags;
    }

    public ArrayList<Attribute> getValues() {
        return values;
    }

    public void setValues(ArrayList<Attribute> values) {
        this.values = values;
    }

    public String getAttributeGroupId() {
        return attributeGroupId;
    }

    public void setAttributeGroupId(String attributeGroupId) {
        this.attributeGroupId = attributeGroupId;
    }

    public String getAttributeGroupName() {
        return attributeGroupName;
    }

    public void setAttributeGroupName(String attributeGroupName) {
        this.attributeGroupName = attributeGroupName;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isStringValueType() {
        // number_unit counts as a string type and is matched ignoring case, while every other type
        // needs an exact match. A null valueType makes each of these checks false.
        return VALUE_TYPE_STRING.equals(this.valueType) || VALUE_NUMBER_UNIT.equalsIgnoreCase(this.valueType);
    }

    public boolean isNumberValueType() {
        return VALUE_TYPE_NUMBER.equals(this.valueType);
    }

    public boolean isListValueType() {
        return VALUE_TYPE_LIST.equals(this.valueType);
    }

    public boolean isBooleanValueType() {
        return VALUE_TYPE_BOOLEAN.equals(this.valueType);
    }

    public boolean isGroupValueType() {
        return VALUE_TYPE_GROUP.equals(this.valueType);
    }

    /**
     * getId() is dereferenced directly, so a null id on this object throws NullPointerException.
     * Equal means same class, same id and same group id, and two null group ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (this == o) {
            return true;
        }

        Attribute attribute = (Attribute) o;
        if (!getId().equals(attribute.getId())) {
            return false;
        }
        if (attributeGroupId != null ? !attributeGroupId.equals(attribute.attributeGroupId) : attribute.attributeGroupId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Adds the group id to the base id hash: 31 * idHash + groupHash, which is 0 when both are
        // null.
        int result = super.hashCode();
        result = 31 * result + (attributeGroupId != null ? attributeGroupId.hashCode() : 0);
        return result;
    }
}
