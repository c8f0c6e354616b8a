package com.quanerex.android.authentication.core;

import com.quanerex.android.authentication.interfaces.SaveMechanismInterface;
import com.quanerex.android.logging.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Helper to save tokens
 * Developers need implement SaveMechasnismInterface to save Tokens in the App.
 */

class SaveMechanismHelper implements Serializable {

    private static SaveMechanismInterface saveMechanismInterface;

    private static final String TAG = "SaveMechanismHelper";

    /**
     * Constructor of SaveMechanismHelper
     */
    public SaveMechanismHelper(final SaveMechanismInterface saveMechanismInterfaceDev) {
        super();
        SaveMechanismHelper.saveMechanismInterface = saveMechanismInterfaceDev;
    }

    /**
     * Save a new interface
     *
     * @param saveMechanismInterfaceDev
     */
    public static void setSaveMechanismInterface(final SaveMechanismInterface saveMechanismInterfaceDev) {
        SaveMechanismHelper.saveMechanismInterface = saveMechanismInterfaceDev;
    }

    /**
     * Save a list of data to preferences
     *
     * @param accessToken  String
     * @param deviceId     String
     * @param userId       String
     * @param siteId       String
     * @param nickname     String
     * @param firstname    String
     * @param lastname     String
     * @param email        String
     */
    public void saveDataToSaveMechanism(final String accessToken, final String deviceId, final String userId,
                                        final String siteId, final String nickname, final String firstname, final String lastname, final String email) {

        this.saveToken(Enums.TokenType.ACCESS_TOKEN, accessToken);
        this.saveID(Enums.IDType.DEVICE_PROFILE_ID, deviceId);
        this.saveID(Enums.IDType.USER_ID, userId);
        this.saveID(Enums.IDType.SITE_ID, siteId);
        this.saveUserData(Enums.UserData.NICKNAME, nickname);
        this.saveUserData(Enums.UserData.FIRSTNAME, firstname);
        this.saveUserData(Enums.UserData.LASTNAME, lastname);
        this.saveUserData(Enums.UserData.EMAIL, email);

    }

    /**
     * Save a String in the prefs
     *
     * @param value String
     */
    public void saveLocation(final String value) {
        saveMechanismInterface.saveLocation(value);
    }

    /**
     * Retrieve a String in the prefs
     *
     * @return String
     */
    public String retrieveLocation() {
        return saveMechanismInterface.getLocation();
    }

    /**
     * Save a String in the prefs
     *
     * @param type  type of User data.
     * @param value String
     */
    public void saveUserData(final Enums.UserData type, final String value) {
        saveMechanismInterface.saveUserData(type, value);
    }

    /**
     * Save a String in the prefs
     *
     * @param type  type of Token.
     * @param value String
     */
    public void saveToken(final Enums.TokenType type, final String value) {
        saveMechanismInterface.saveToken(type, value);
    }

    /**
     * Save a String in the prefs
     *
     * @param type  type of ID.
     * @param value String
     */
    public void saveID(final Enums.IDType type, final String value) {
        saveMechanismInterface.saveID(type, value);
    }

    /**
     * getter function for user nickname
     *
     * @return String
     */
    public String retrieveNickname() {
        return saveMechanismInterface.getUserData(Enums.UserData.NICKNAME);
    }

    /**
     * Clear SaveMechanism
     */
    public void clearSaveMechanism() {
        saveMechanismInterface.clearSaveMechanism();
    }

    public String retrieveDeviceProfileID() {
        return saveMechanismInterface.getID(Enums.IDType.DEVICE_PROFILE_ID);
    }

    public void saveDeviceProfileID(final String value) {
        saveMechanismInterface.saveID(Enums.IDType.DEVICE_PROFILE_ID, value);
    }

    /**
     * getter function for access Token
     *
     * @return String
     */
    public String retrieveAccessToken() {
        return saveMechanismInterface.getToken(Enums.TokenType.ACCESS_TOKEN);
    }

    /**
     * getter function for client_Id
     *
     * @return String
     */
    public String retrieveClientId() {
        return saveMechanismInterface.getID(Enums.IDType.CLIENT_ID);
    }

    /**
     * Save a String (client_id) in the prefs
     *
     * @param value String
     */
    public void saveClientId(final String value) {
        saveMechanismInterface.saveID(Enums.IDType.CLIENT_ID, value);
    }

    /**
     * getter function for client_secret
     *
     * @return String with the client secret
     */
    public String retrieveClientSecret() {
        return saveMechanismInterface.getID(Enums.IDType.CLIENT_SECRET);
    }

    /**
     * getter function for user_Id
     *
     * @return String
     */
    public String retrieveUserId() {
        return saveMechanismInterface.getID(Enums.IDType.USER_ID);
    }

    /**
     * Save a String (client_secret) in the prefs
     *
     * @param value String
     */
    public void saveClientSecret(final String value) {
        saveMechanismInterface.saveID(Enums.IDType.CLIENT_SECRET, value);
    }

    /**
     * getter function for Site Id
     *
     * @return String
     */
    public String retrieveSiteId() {
        return saveMechanismInterface.getID(Enums.IDType.SITE_ID);
    }

    /**
     * getter function for last Calendar update
     *
     * @return Calendar
     */
    public Calendar retrieveLastUpdateCalendar() {
        return saveMechanismInterface.getLastUpdateCalendar();
    }

    /**
     * Save date in the prefs
     *
     * @param value calendar
     */
    public void saveLastUpdateCalendar(final Calendar value) {
        saveMechanismInterface.saveLastUpdateCalendar(value);
    }

    /**
     * getter function for firstname
     *
     * @return String
     */
    public String retrieveFirstName() {
        return saveMechanismInterface.getUserData(Enums.UserData.FIRSTNAME);
    }

    /**
     * getter function for lastname
     *
     * @return String
     */
    public String retrieveLastName() {
        return saveMechanismInterface.getUserData(Enums.UserData.LASTNAME);
    }

    /**
     * getter function for email
     *
     * @return String
     */
    public String retrieveEmail() {
        return saveMechanismInterface.getUserData(Enums.UserData.EMAIL);
    }

    /**
     * @return Session actual session from save mechanism.
     */
    public Session retrieveActiveSession() {
        final String accessToken = retrieveAccessToken();
        final String userId = retrieveUserId();
        final String siteId = retrieveSiteId();
        final String nickname = retrieveNickname();
        final String deviceProfileId = retrieveDeviceProfileID();
        final String firstName = retrieveFirstName();
        final String lastName = retrieveLastName();
        final String email = retrieveEmail();
        final Set<String> scopes = retrieveScopes();
        final List<AccessTokenEnvelope> accessTokenEnvelopes = retrieveAccessTokenEnvelopes();
        return new Session(accessToken, userId, siteId, nickname, deviceProfileId, firstName, lastName, email, scopes, accessTokenEnvelopes);
    }

    /**
     * getter function for FSUUID Token
     *
     * @return String
     */
    public static String retrieveFSUUID() {
        String result = null;
        if (!isFSUUIDUnified()) {
            saveMechanismInterface.saveID(Enums.IDType.FSUUID, null);
        } else {
            result = saveMechanismInterface.getID(Enums.IDType.FSUUID);
        }
        return result;
    }

    /**
     * @return boolean when we been upgraded
     */
    public static boolean isFSUUIDUnified() {
        return saveMechanismInterface.getBooleanValue(Enums.IDType.FSUUID_UPGRADE.name(), false);
    }

    public static void saveFSUUID(final String fsuuid) {
        saveMechanismInterface.saveID(Enums.IDType.FSUUID, fsuuid);
        saveMechanismInterface.saveBooleanValue(Enums.IDType.FSUUID_UPGRADE.name(), true);
    }

    public void saveAccessTokenEnvelopes(final List<AccessTokenEnvelope> accessTokenEnvelopes) {
        try {
            saveMechanismInterface.saveAccessTokenEnvelopes(Enums.TokenEnvelopes.ACCESS_TOKEN_ENVELOPES,
                    accessTokenEnvelopes != null ? new String(SerializationUtils.serialize(accessTokenEnvelopes), "UTF-8") : null);
        } catch (final IOException e) {
            Log.e(TAG, "Error on saveAccessTokenEnvelope", e);
        }
    }

    public List<AccessTokenEnvelope> retrieveAccessTokenEnvelopes() {
        List<AccessTokenEnvelope> accessTokenEnvelopes = null;
        final String accessTokenEnvelopesJson =
                saveMechanismInterface.getAccessTokenEnvelopes(Enums.TokenEnvelopes.ACCESS_TOKEN_ENVELOPES);

        if (accessTokenEnvelopesJson != null) {
            try {
                accessTokenEnvelopes = (List<AccessTokenEnvelope>) SerializationUtils
                        .deserializeList(accessTokenEnvelopesJson.getBytes(), AccessTokenEnvelope.class);
            } catch (final IOException e) {
                Log.e(TAG, "Error on retrieveAccessTokenEnvelopes", e);
            }
        }
        return accessTokenEnvelopes;
    }

    public void saveScopes(final Set<String> scopes) {
        saveMechanismInterface.saveScopes(Enums.Scopes.OPERATOR_SCOPES, scopes);
    }

    public Set<String> retrieveScopes() {
        return saveMechanismInterface.getScopes(Enums.Scopes.OPERATOR_SCOPES);
    }

}
