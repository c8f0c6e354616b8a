/*
 * Serializable holder pairing an access token with the package name and signature of an
 * application. Authentication keeps a list of these; the no-argument constructor and setters allow
 * filling it field by field, and the three-argument constructor sets all fields at once.
 */
package com.quanerex.android.authentication.core;

import java.io.Serializable;

public class AccessTokenEnvelope implements Serializable {

    private String accessToken;

    private String applicationPackage;

    private String applicationSignature;

    public AccessTokenEnvelope() {
    }

    /**
     * Arguments are stored as given, with no checks for null or empty values.
     */
    public AccessTokenEnvelope(String accessToken, String applicationPackage, String applicationSignature) {
        this.accessToken = accessToken;
        this.applicationPackage = applicationPackage;
        this.applicationSignature = applicationSignature;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getApplicationPackage() {
        return applicationPackage;
    }

    public void setApplicationPackage(String applicationPackage) {
        this.applicationPackage = applicationPackage;
    }

    public String getApplicationSignature() {
        return applicationSignature;
    }

    public void setApplicationSignature(String applicationSignature) {
        this.applicationSignature = applicationSignature;
    }
}
