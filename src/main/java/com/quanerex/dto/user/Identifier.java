/*
 * Holds a document type and number as plain strings, with no format check. Under the NON_NULL rule
 * a part left null is omitted, so setting only the number writes a JSON object with that one
 * field.
 */
package com.quanerex.dto.user;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Identity document sent with the seller data: document type (such as "DNI") and number.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Identifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private String documentType;
    private String documentNumber;

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }
}
