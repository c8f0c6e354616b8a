package com.quanerex.dto.item;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Description of a listed item. The id is set only for a description already stored, so a
 * modification replaces it. Null fields are left out of the JSON.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Description implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String plainText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

}
