/*
 * Implements the save mechanism on one SharedPreferences file, "authenticationLib", mapping each
 * enum type to a fixed string key. Getters read with a null default. Savers write through a fresh
 * editor and apply(), which updates the in-memory copy at once and writes to disk in the
 * background, so a later get in the same process already sees the new value. Most getters and
 * contains checks send unmatched constants to a fallback key, but the ID, envelope and scope
 * savers silently drop them. A new enum constant therefore needs a case in each method of its
 * pair.
 */
package com.quanerex.android.authentication.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanerex.android.authentication.interfaces.SaveMechanismInterface;

import java.util.Calendar;
import java.util.Set;

/**
 * Retrieves data from sharedPreferences.
 * Object @SaveMechanismInterface retrieves data from SaveMechanism by using a SaveMechanismHelper
 */

class SharedPrefsSaveMechanism implements SaveMechanismInterface {

    /**
     * These key strings are what is persisted on the device, so renaming one leaves values saved
     * under the old name unreachable. DEVICE_ID is the key behind the DEVICE_PROFILE_ID constant.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ACCESS_TOKEN_ENVELOPES = "access_token_envelopes";
    private static final String USER_ID = "user_id";
    private static final String CLIENT_ID = "client_id";
    private static final String CLIENT_SECRET = "client_secret";
    private static final String SITE_ID = "site_id";
    private static final String NICKNAME = "nickname";
    private static final String DEVICE_ID = "device_id";
    private static final String UPDATE_CALENDAR = "update_calendar";
    private static final String FINGERPRINT_LOCATION = "fingerprint_location";
    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String EMAIL = "email";
    private static final String FSUUID = "fsuuid";
    private static final String SCOPES = "scopes";
    /**
     * Assigned once in the constructor, and every method reads and writes this single preferences
     * file.
     */
    private SharedPreferences prefs;

    /**
     * Constructor of SharedPrefsSaveMechanism
     */

    public SharedPrefsSaveMechanism(final Context context) {
        super();
        // Mode 0 is Context.MODE_PRIVATE, so only this app's uid can read the file.
        this.prefs = context.getSharedPreferences("authenticationLib", 0);
    }

    @Override
    public String getToken(final Enums.TokenType type) {
        String accessToken;
        switch (type) {
            // Every TokenType lands on the single access_token key, so tokens of different types
            // would overwrite one another.
            case ACCESS_TOKEN:
            default:
                accessToken = prefs.getString(ACCESS_TOKEN, null);
                break;
        }
        return accessToken;
    }

    @Override
    public void saveToken(final Enums.TokenType type, final String value) {
        switch (type) {
            case ACCESS_TOKEN:
            default:
                prefs.edit().putString(ACCESS_TOKEN, value).apply();
                break;
        }
    }

    @Override
    public boolean contains(final Enums.TokenType type) {
        boolean result;
        switch (type) {
            case ACCESS_TOKEN:
            default:
                result = prefs.contains(ACCESS_TOKEN);
                break;
        }
        return result;
    }

    @Override
    public String getUserData(final Enums.UserData type) {
        String data = null;
        switch (type) {
            case NICKNAME:
                data = prefs.getString(NICKNAME, null);
                break;
            case FIRSTNAME:
                data = prefs.getString(FIRSTNAME, null);
                break;
            case LASTNAME:
                data = prefs.getString(LASTNAME, null);
                break;
            // EMAIL and any constant without its own case read the email key, so an unknown
            // UserData returns the email rather than null.
            default:
                data = prefs.getString(EMAIL, null);
                break;
        }
        return data;
    }

    @Override
    public void saveUserData(final Enums.UserData type, final String value) {
        switch (type) {
            case NICKNAME:
                prefs.edit().putString(NICKNAME, value).apply();
                break;
            case FIRSTNAME:
                prefs.edit().putString(FIRSTNAME, value).apply();
                break;
            case LASTNAME:
                prefs.edit().putString(LASTNAME, value).apply();
                break;
            // Mirrors getUserData: anything not listed above is written to the email key.
            default:
                prefs.edit().putString(EMAIL, value).apply();
        }
    }

    @Override
    public Set<String> getScopes(final Enums.Scopes type) {
        Set<String> data = null;
        // Both branches read the same key. Only OPERATOR_SCOPES is ever written, by saveScopes
        // below.
        switch (type) {
            case OPERATOR_SCOPES:
                data = prefs.getStringSet(SCOPES, null);
                break;
            default:
                data = prefs.getStringSet(SCOPES, null);
        }
        return data;
    }

    @Override
    public void saveScopes(final Enums.Scopes type, final Set<String> value) {
        switch (type) {
            case OPERATOR_SCOPES:
                prefs.edit().putStringSet(SCOPES, value).apply();
                break;
            default:
                //No-op
        }
    }

    @Override
    public String getAccessTokenEnvelopes(final Enums.TokenEnvelopes type) {
        String accessTokenEnvelopes;
        switch (type) {
            case ACCESS_TOKEN_ENVELOPES:
            default:
                accessTokenEnvelopes = prefs.getString(ACCESS_TOKEN_ENVELOPES, null);
                break;
        }
        return accessTokenEnvelopes;
    }

    @Override
    public void saveAccessTokenEnvelopes(final Enums.TokenEnvelopes type, final String accessTokenEnvelopes) {
        switch (type) {
            // Only ACCESS_TOKEN_ENVELOPES is written. The helper passes null when the list is
            // null, and putString with null removes the key, so a later read returns null.
            case ACCESS_TOKEN_ENVELOPES:
                prefs.edit().putString(ACCESS_TOKEN_ENVELOPES, accessTokenEnvelopes).apply();
                break;
        }
    }

    @Override
    public boolean contains(final Enums.UserData type) {
        boolean result = false;
        switch (type) {
            case FIRSTNAME:
                result = prefs.contains(FIRSTNAME);
                break;
            case LASTNAME:
                result = prefs.contains(LASTNAME);
                break;
            case EMAIL:
                result = prefs.contains(EMAIL);
                break;
            // Unlike getUserData, the fallback here checks the nickname key, because EMAIL has its
            // own case.
            default:
                result = prefs.contains(NICKNAME);
                break;
        }
        return result;
    }

    @Override
    public String getID(final Enums.IDType type) {
        String id = null;
        switch (type) {
            case USER_ID:
                id = prefs.getString(USER_ID, null);
                break;
            case CLIENT_ID:
                id = prefs.getString(CLIENT_ID, null);
                break;
            case CLIENT_SECRET:
                id = prefs.getString(CLIENT_SECRET, null);
                break;
            case SITE_ID:
                id = prefs.getString(SITE_ID, null);
                break;
            case FSUUID:
                id = prefs.getString(FSUUID, null);
                break;
            // DEVICE_PROFILE_ID and any other unlisted constant, such as FSUUID_UPGRADE, read the
            // device_id key.
            default:
                id = prefs.getString(DEVICE_ID, null);
                break;
        }
        return id;
    }

    @Override
    public boolean getBooleanValue(final String key, final boolean defaultValue) {
        // The key comes straight from the caller. SaveMechanismHelper passes an enum name such as
        // "FSUUID_UPGRADE", which shares this file with the fixed string keys.
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public void saveBooleanValue(final String key, final boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void saveID(final Enums.IDType type, final String value) {
        // There is no default, so any IDType not listed, FSUUID_UPGRADE included, is silently not
        // stored. That flag goes through saveBooleanValue instead.
        switch (type) {
            case USER_ID:
                prefs.edit().putString(USER_ID, value).apply();
                break;
            case CLIENT_ID:
                prefs.edit().putString(CLIENT_ID, value).apply();
                break;
            case CLIENT_SECRET:
                prefs.edit().putString(CLIENT_SECRET, value).apply();
                break;
            case SITE_ID:
                prefs.edit().putString(SITE_ID, value).apply();
                break;
            case FSUUID:
                prefs.edit().putString(FSUUID, value).apply();
                break;
            case DEVICE_PROFILE_ID:
                prefs.edit().putString(DEVICE_ID, value).apply();
                break;
        }
    }

    @Override
    public boolean contains(final Enums.IDType type) {
        boolean result = false;
        switch (type) {
            case CLIENT_ID:
                result = prefs.contains(CLIENT_ID);
                break;
            case CLIENT_SECRET:
                result = prefs.contains(CLIENT_SECRET);
                break;
            case SITE_ID:
                result = prefs.contains(SITE_ID);
                break;
            case FSUUID:
                result = prefs.contains(FSUUID);
                break;
            case DEVICE_PROFILE_ID:
                result = prefs.contains(DEVICE_ID);
                break;
            // USER_ID and any unlisted constant check the user_id key.
            default:
                result = prefs.contains(USER_ID);
                break;
        }
        return result;
    }

    @Override
    public void saveLocation(final String value) {
        prefs.edit().putString(FINGERPRINT_LOCATION, value).apply();
    }

    @Override
    public String getLocation() {
        return prefs.getString(FINGERPRINT_LOCATION, null);
    }

    @Override
    public boolean containsLocation() {
        return prefs.contains(FINGERPRINT_LOCATION);
    }

    @Override
    public void clearSaveMechanism() {
        // Removes every key in the file, including the location, the envelopes and the FSUUID
        // upgrade flag. After this, isFSUUIDUnified reads false until saveFSUUID runs again.
        prefs.edit().clear().apply();
    }

    @Override
    public void saveLastUpdateCalendar(final Calendar value) {
        // Stores the epoch milliseconds as a decimal string. For example, a calendar at 90000 ms
        // is saved as "90000". The value must be non-null because getTimeInMillis is called on it.
        prefs.edit().putString(UPDATE_CALENDAR, Long.toString(value.getTimeInMillis())).apply();
    }

    @Override
    public Calendar getLastUpdateCalendar() {
        final Calendar calendar = Calendar.getInstance();
        // When nothing was saved, the "1" default yields a calendar 1 ms after the epoch rather
        // than null. A stored string that is not a number makes parseLong throw
        // NumberFormatException.
        calendar.setTimeInMillis(Long.parseLong(prefs.getString(UPDATE_CALENDAR, "1")));
        return calendar;
    }

    @Override
    public boolean containsLastUpdateCalendar() {
        // The only way to tell a never-saved timestamp apart from the 1 ms fallback returned by
        // getLastUpdateCalendar.
        return prefs.contains(UPDATE_CALENDAR);
    }

}
