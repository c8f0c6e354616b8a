/*
 * Serializable state of one authentication attempt: the request sent, the authenticated user and
 * the token envelopes returned, plus transient working values such as the access token, scopes and
 * transaction. Each constructor chooses the AuthenticationRequest constructor that matches the
 * kind of credentials given, and the grant-type constants declared here are what
 * AuthenticationRequest compares against to decide whether it supplies a client id and a device
 * profile session.
 */
package com.quanerex.android.authentication.core;

import android.content.Context;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class Authentication implements Serializable {

    /**
     * Grant-type values; AuthenticationRequest treats password, social token and one-time password
     * alike for the device profile session, and transaction as the one grant without a client id.
     */
    public static final  transient String GRANT_TYPE_PASSWORD = "password";

    public static final  transient String GRANT_TYPE_SOCIAL_TOKEN = "token";

    public static final  transient String GRANT_TYPE_ONE_TIME_PASSWORD = "one_time_password";

    public static final  transient String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";

    public static final  transient String GRANT_TYPE_TRANSACTION = "transaction";

    private AuthenticationRequest authenticationRequest;

    private AuthenticatedUser authenticatedUser;

    /**
     * Transient fields are skipped by Java serialization, so after deserialization the validation
     * result, device profile id, access token, transaction and scopes are null until set again.
     */
    private transient String credentialsValidationResult;

    private transient String deviceProfileId;

    private transient String accessToken;

    private transient AuthenticationTransaction authenticationTransaction;

    private transient Set<String> scopes;

    /**
     * Not transient, so the envelopes survive Java serialization together with the request and
     * user.
     */
    private List<AccessTokenEnvelope> accessTokenEnvelopes;

    public Authentication() {
    }

    /**
     * For the transaction grant: only the transaction id is kept, with no credentials, context or
     * save helper.
     */
    public Authentication(String grantType, String transactionId) {
        this.authenticationRequest = new AuthenticationRequest(grantType, transactionId);
    }

    /**
     * Five arguments select the user id and password credentials.
     */
    public Authentication(String grantType, String userId, String password, Context context, SaveMechanismHelper saveMechanismHelper) {
        this.authenticationRequest = new AuthenticationRequest(grantType, userId, password, context, saveMechanismHelper);
    }

    /**
     * Four arguments select the one-time password credentials.
     */
    public Authentication(String grantType, String oneTimePassword, Context context, SaveMechanismHelper saveMechanismHelper) {
        this.authenticationRequest = new AuthenticationRequest(grantType, oneTimePassword, context, saveMechanismHelper);
    }

    /**
     * Six arguments select the nickname, social token and token type credentials.
     */
    public Authentication(String grantType, String nickname, String socialToken, String socialTokenType, Context context, SaveMechanismHelper saveMechanismHelper) {
        this.authenticationRequest = new AuthenticationRequest(grantType, nickname, socialToken, socialTokenType, context, saveMechanismHelper);
    }

    public AuthenticationRequest getAuthenticationRequest() {
        return authenticationRequest;
    }

    public void setAuthenticationRequest(AuthenticationRequest authenticationRequest) {
        this.authenticationRequest = authenticationRequest;
    }

    public AuthenticatedUser getAuthenticatedUser() {
        return authenticatedUser;
    }

    public void setAuthenticatedUser(AuthenticatedUser authenticatedUser) {
        this.authenticatedUser = authenticatedUser;
    }

    public String getCredentialsValidationResult() {
        return credentialsValidationResult;
    }

    public void setCredentialsValidationResult(String credentialsValidationResult) {
        this.credentialsValidationResult = credentialsValidationResult;
    }

    public String getDeviceProfileId() {
        return deviceProfileId;
    }

    public void setDeviceProfileId(String deviceProfileId) {
        this.deviceProfileId = deviceProfileId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public AuthenticationTransaction getAuthenticationTransaction() {
        return authenticationTransaction;
    }

    public void setAuthenticationTransaction(AuthenticationTransaction authenticationTransaction) {
        this.authenticationTransaction = authenticationTransaction;
    }

    public List<AccessTokenEnvelope> getAccessTokenEnvelopes() {
        return accessTokenEnvelopes;
    }

    public void setAccessTokenEnvelopes(List<AccessTokenEnvelope> accessTokenEnvelopes) {
        this.accessTokenEnvelopes = accessTokenEnvelopes;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public void setScopes(Set<String> scopes) {
        this.scopes = scopes;
    }
}
