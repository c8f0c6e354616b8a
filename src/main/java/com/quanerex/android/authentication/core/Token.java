package com.quanerex.android.authentication.core;

import java.io.Serializable;

/**
 * The "token" object of an application token exchange. The request carries the client secret, id
 * and grant type; the response brings the access token back. Null fields are left out when
 * written.
 */
public class Token implements Serializable {

    private String clientSecret;

    private String clientId;

    private String grantType;

    private String accessToken;

    public Token() {
    }

    public Token(String clientSecret, String clientId, String grantType) {
        this.clientSecret = clientSecret;
        this.clientId = clientId;
        this.grantType = grantType;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
