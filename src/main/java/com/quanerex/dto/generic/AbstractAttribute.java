/*
 * Shared base for attributes, carrying id, name, value name, type and metadata. The is* predicates
 * classify an attribute either by comparing type with a constant or by matching a suffix at the
 * end of id. Equality and hashing use only id, and JSON output leaves out null fields and the
 * predicates.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class AbstractAttribute implements Serializable {

    /**
     * These suffixes are matched with endsWith against the end of id, never against the whole id.
     */
    public static final String YEAR_ID_SUFFIX = "YEAR";
    public static final String VERSION_ID_SUFFIX = "VERS";
    public static final String MODEL_ID_SUFFIX = "MODL";
    public static final String MAKE_ID_SUFFIX = "MARC";

    public static final String TYPE_SIZE = "size";
    public static final String TYPE_COLOR = "color";

    public static final String PROPERTY_ID_SUFFIX = "INMUEBLE";
    public static final String OPERATION_ID_SUFFIX = "OPERACION";

    /**
     * Alternative suffixes, accepted alongside the two above by isPropertyAttribute and
     * isOperationAttribute.
     */
    public static final String MLB_PROPERTY_ID_SUFFIX = "IMOVEIL";
    public static final String MLB_OPERATION_ID_SUFFIX = "TIPO";

    public static final String KMTS_ID_SUFFIX = "KMTS";

    protected String id;
    protected String name;
    protected String valueName;
    protected String type;
    protected Metadata metadata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    @JsonIgnore
    public boolean isSizeAttribute() {
        // The constant is the receiver of equals, so a null type simply gives false.
        return TYPE_SIZE.equals(this.type);
    }

    @JsonIgnore
    public boolean isColorAttribute() {
        return TYPE_COLOR.equals(this.type);
    }


    @JsonIgnore
    public boolean isMakeAttribute() {
        // id.endsWith is called directly here and in the checks below, so a null id throws
        // NullPointerException.
        return id.endsWith(MAKE_ID_SUFFIX);
    }

    @JsonIgnore
    public boolean isModelAttribute() {
        return id.endsWith(MODEL_ID_SUFFIX);
    }

    @JsonIgnore
    public boolean isVersionAttribute() {
        return id.endsWith(VERSION_ID_SUFFIX);
    }

    @JsonIgnore
    public boolean isYearAttribute() {
        return id.endsWith(YEAR_ID_SUFFIX);
    }

    @JsonIgnore
    public boolean isKmtsAttribute() {
        return id.endsWith(KMTS_ID_SUFFIX);
    }

    @JsonIgnore
    public boolean isPropertyAttribute() {
        return id.endsWith(PROPERTY_ID_SUFFIX) || id.endsWith(MLB_PROPERTY_ID_SUFFIX);
    }

    @JsonIgnore
    public boolean isOperationAttribute() {
        return id.endsWith(OPERATION_ID_SUFFIX) || id.endsWith(MLB_OPERATION_ID_SUFFIX);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractAttribute that = (AbstractAttribute) o;

        // Only id decides equality, so attributes with the same id but different names or values
        // are equal. Two null ids also match. getClass keeps different subclasses from ever being
        // equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the id's hash, or 0 when id is null.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AbstractAttribute{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", valueName='" + valueName + '\'' +
                ", type='" + type + '\'' +
                ", metadata=" + metadata +
                '}';
    }

}
