package com.quanerex.android.authentication.core;

import java.io.Serializable;

/**
 * The user an authentication was issued for, as the "authenticated_user" object of the
 * authentication response. It is kept with the Authentication it belongs to.
 */
public class AuthenticatedUser implements Serializable {

    private String id;

    private String siteId;

    /**
     * Public because AuthenticationManager reads it directly to save the credentials.
     */
    public String nickname;

    private String firstName;

    private String lastName;

    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
