/*
 * Serializable holder for an authentication transaction's id and validation url, built either all
 * at once through the two-argument constructor or empty and then filled through setters.
 */
package com.quanerex.android.authentication.core;

import java.io.Serializable;

/**
 * This class holds the id and the validation url of an authentication transaction.
 *
 */
public class AuthenticationTransaction implements Serializable{

    private String id;
    private String validationUrl;

    public AuthenticationTransaction(String id, String validationUrl) {
        this.id = id;
        this.validationUrl = validationUrl;
    }

    /**
     * Leaves id and validationUrl null until the setters assign them.
     */
    public AuthenticationTransaction() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValidationUrl() {
        return validationUrl;
    }

    public void setValidationUrl(String validationUrl) {
        this.validationUrl = validationUrl;
    }
}
