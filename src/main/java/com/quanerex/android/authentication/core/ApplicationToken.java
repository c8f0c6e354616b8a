/*
 * Wraps one Token; the two-argument constructor builds a Token for the client-credentials grant
 * type from a client secret and client id.
 */
package com.quanerex.android.authentication.core;

import java.io.Serializable;

public class ApplicationToken implements Serializable {

    public Token token;

    public ApplicationToken() {
    }

    public ApplicationToken(String clientSecret, String clientId) {
        // Secret is passed before id, the same order this constructor takes them.
        token = new Token(clientSecret, clientId, Authentication.GRANT_TYPE_CLIENT_CREDENTIALS);
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }
}
