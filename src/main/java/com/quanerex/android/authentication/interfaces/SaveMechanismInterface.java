package com.quanerex.android.authentication.interfaces;

import com.quanerex.android.authentication.core.Enums;

import java.util.Calendar;
import java.util.Set;

/**
 * Storage behind a session. Most values are plain strings. The exceptions are scopes (a Set), the
 * last update time (a Calendar) and booleans under free string keys. contains is overloaded for
 * user data, token and ID keys, so the argument's static type picks which store is checked.
 * Location and last update have their own contains methods. Access token envelopes are kept as one
 * String, so callers serialize and parse the list themselves. clearSaveMechanism clears it as a
 * whole.
 */
public interface SaveMechanismInterface {

    // User Handling.

    /**
     * Validate if userData is saved in session.
     */
    boolean contains(Enums.UserData key);

    /**
     * Get an userData saved in a session.
     */
    String getUserData(Enums.UserData key);

    /**
     * Save an userData in a session.
     */
    void saveUserData(Enums.UserData key, String value);


    // Token Handling.

    /**
     * Validate if tokenType is saved in session.
     */
    boolean contains(Enums.TokenType tokenType);

    /**
     * Get an tokenType saved in a session.
     */
    String getToken(Enums.TokenType tokenType);

    /**
     * Save an token in a session.
     */
    void saveToken(Enums.TokenType tokenType, String value);


    // Access Token Envelopes Handling.

    /**
     * Get a list of access Token Envelopes in a session.
     */
    String getAccessTokenEnvelopes(Enums.TokenEnvelopes key);

    /**
     * Save a list of access Token Envelopes in a session.
     */
    void saveAccessTokenEnvelopes(Enums.TokenEnvelopes key, String value);


    // ID Handling.

    /**
     * Validate if IDType is saved in session.
     */
    boolean contains(Enums.IDType idType);

    /**
     * Get an IDType saved in a session.
     */
    String getID(Enums.IDType identification);

    /**
     * Save an IDType in a session.
     */
    void saveID(Enums.IDType identification, String value);


    // Scope(s) Handling.

    /**
     * Get the Scopes saved in the session.
     *
     * @param scopesType to get from session.
     * @return a set of scopes.
     */
    Set<String> getScopes(Enums.Scopes scopesType);

    /**
     * Save the Scopes in the session.
     *
     * @param scopesType to save to the session.
     */
    void saveScopes(Enums.Scopes scopesType, Set<String> scopes);


    // Location Handling.

    /**
     * Get location.
     */
    String getLocation();

    /**
     * Save location.
     */
    void saveLocation(String location);

    /**
     * Validate if location is saved in session.
     */
    boolean containsLocation();


    // Last Update Handling.

    /**
     * Save lastUpdated time.
     */
    void saveLastUpdateCalendar(Calendar lastUpdated);

    /**
     * Get lastUpdated time.
     */
    Calendar getLastUpdateCalendar();

    /**
     * Validate if lastUpdated time is saved in session.
     */
    boolean containsLastUpdateCalendar();


    // Boolean Value Handling.

    /**
     * Save boolean value.
     */
    void saveBooleanValue(String key, boolean value);

    /**
     * Get boolean value.
     */
    boolean getBooleanValue(String key, boolean defaultVal);


    // Session Handling.

    /**
     * Clear the save mechanism.
     */
    void clearSaveMechanism();


}
