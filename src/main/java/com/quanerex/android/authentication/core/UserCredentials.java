package com.quanerex.android.authentication.core;

import java.io.Serializable;

/**
 * Domain object used to represent user credentials from login request.
 *
 */
public class UserCredentials implements Serializable {

    public UserCredentials() {
        super();
    }

    public UserCredentials(String oneTimePassword) {

        this.oneTimePassword = oneTimePassword;

    }

    public UserCredentials(String name, String password) {

        this.name = name;
        this.password = password;

    }

    public UserCredentials(String name, String socialToken, String socialTokenType) {
        this.name = name;
        this.socialToken = socialToken;
        this.socialTokenType = socialTokenType;

    }

    /**
     * the user name usually a email
     */
    String name;

    /**
     * the user's password
     */
    String password;

    /**
     * the token received in the signup after the user has authenticated with some social network
     */
    String socialToken;

    /**
     * the token type received in the signup after the user has authenticated with some social network
     */
    String socialTokenType;

    /**
     * the onetime password
     */
    String oneTimePassword;


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * @return the socialToken
     */
    public String getSocialToken() {
        return socialToken;
    }

    /**
     * @param socialToken the socialToken to set
     */
    public void setSocialToken(final String socialToken) {
        this.socialToken = socialToken;
    }

    /**
     * @return the socialTokenType
     */
    public String getSocialTokenType() {
        return socialTokenType;
    }

    /**
     * @param socialTokenType the socialTokenType to set
     */
    public void setSocialTokenType(final String socialTokenType) {
        this.socialTokenType = socialTokenType;
    }

    public String getOneTimePassword() {
        return oneTimePassword;
    }

    public void setOneTimePassword(final String oneTimePassword) {
        this.oneTimePassword = oneTimePassword;
    }

}
