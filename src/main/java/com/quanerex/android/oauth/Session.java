/*
 * Declares the string keys naming session values such as device id, access token and its expiry,
 * refresh token, user id and credentials, alongside a static instance field.
 */
package com.quanerex.android.oauth;

public class Session {

    private static final String TAG = "Session";

    public static final String DEVICE_ID = "device_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String ACCESS_TOKEN_EXPDATE = "access_token_expdate";

    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String USER_ID = "user_id";
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";

    private static Session instance;

}
