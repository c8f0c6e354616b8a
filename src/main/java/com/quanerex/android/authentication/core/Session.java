/*
 * Plain value holder for one login session: tokens, user and site ids, profile names, scopes and
 * access-token envelopes. SaveMechanismHelper.retrieveActiveSession fills it from storage and the
 * SSO login path receives one. Any field can be null when nothing was stored for it.
 */
package com.quanerex.android.authentication.core;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class Session implements Serializable {

    /**
     * Fields are package-private, so other classes in this package can read or reassign them
     * directly without going through the getters.
     */
    String accessToken;
    String userId;
    String siteId;
    String nickname;
    String deviceProfileId;
    String firstName;
    String lastName;
    String email;
    Set<String> scopes;
    List<AccessTokenEnvelope> accessTokenEnvelopes;

    /**
     * Seven of the arguments are plain Strings in a fixed order. Swapping two at a call site
     * compiles but stores each value in the wrong field.
     */
    public Session(final String accessToken, final String userId, final String siteId, final String nickname, final String deviceProfileId, final String firstName, final String lastName,
                   final String email, final Set<String> scopes, final List<AccessTokenEnvelope> accessTokenEnvelopes) {
        super();
        this.accessToken = accessToken;
        this.userId = userId;
        this.siteId = siteId;
        this.nickname = nickname;
        this.deviceProfileId = deviceProfileId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.scopes = scopes;
        this.accessTokenEnvelopes = accessTokenEnvelopes;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDeviceProfileId() {
        return deviceProfileId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Returns the same set reference that was passed in, not a copy, so changes made through it
     * are visible to every holder of this session.
     */
    public Set<String> getScopes() {
        return scopes;
    }

    /**
     * Returns the stored list reference as given. It is null when the envelopes were never saved
     * or could not be deserialized.
     */
    public List<AccessTokenEnvelope> getAccessTokenEnvelopes() {
        return accessTokenEnvelopes;
    }

}
