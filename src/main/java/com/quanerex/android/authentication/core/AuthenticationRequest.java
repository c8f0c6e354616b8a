/*
 * Request part of an authentication: credentials, transaction id and the grant type that decides
 * what else is sent. Each constructor builds UserCredentials for one credential shape and keeps
 * the context and save helper that the getters need later. The client id and device profile
 * session getters compute their values from the grant type and helper on every call and ignore the
 * fields their setters fill.
 */
package com.quanerex.android.authentication.core;

import android.content.Context;

import java.io.Serializable;

public class AuthenticationRequest implements Serializable {

    private String transactionId;

    private UserCredentials userCredentials;

    private String clientId;

    private MobileDeviceProfileSession mobileDeviceProfileSession;

    /**
     * Transient, so grant type, context and helper are lost on Java serialization; after that
     * getClientId fails for non-transaction grants because the helper is null.
     */
    private transient String grantType;

    private transient Context applicationContext;

    private transient SaveMechanismHelper saveMechanismHelper;

    public AuthenticationRequest() {
    }

    /**
     * Leaves context and helper null, which is enough here because both derived getters return
     * null for the transaction grant without touching them.
     */
    public AuthenticationRequest(String grantType, String transactionId) {
        this.grantType = grantType;
        this.transactionId = transactionId;
    }

    public AuthenticationRequest(String grantType, String oneTimePassword, Context applicationContext, SaveMechanismHelper saveMechanismHelper) {
        this.grantType = grantType;
        this.userCredentials = new UserCredentials(oneTimePassword);
        this.applicationContext = applicationContext;
        this.saveMechanismHelper = saveMechanismHelper;
    }

    public AuthenticationRequest(String grantType, String userId, String password, Context applicationContext, SaveMechanismHelper saveMechanismHelper) {
        this.userCredentials = new UserCredentials(userId, password);
        this.grantType = grantType;
        this.applicationContext = applicationContext;
        this.saveMechanismHelper = saveMechanismHelper;
    }

    public AuthenticationRequest(String grantType,String userId, String socialToken, String tokenType, Context applicationContext, SaveMechanismHelper saveMechanismHelper) {
        this.userCredentials = new UserCredentials(userId, socialToken, tokenType);
        this.grantType = grantType;
        this.applicationContext = applicationContext;
        this.saveMechanismHelper = saveMechanismHelper;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    public String getClientId() {
        // For any grant except transaction the id is read from the save helper each call, which
        // must then be non-null; the clientId field is never read.
        return Authentication.GRANT_TYPE_TRANSACTION.equals(grantType) ? null : saveMechanismHelper.retrieveClientId();
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public MobileDeviceProfileSession getMobileDeviceProfileSession() {
        // Builds a new session on every call for password, social token and one-time password
        // grants and returns null for any other grant, without reading the stored field.
        return Authentication.GRANT_TYPE_PASSWORD.equals(grantType) || Authentication.GRANT_TYPE_SOCIAL_TOKEN.equals(grantType) || Authentication.GRANT_TYPE_ONE_TIME_PASSWORD.equals(grantType)?
                new MobileDeviceProfileSession(applicationContext, saveMechanismHelper) :
                null;
    }

    public void setMobileDeviceProfileSession(MobileDeviceProfileSession mobileDeviceProfileSession) {
        this.mobileDeviceProfileSession = mobileDeviceProfileSession;
    }
}
