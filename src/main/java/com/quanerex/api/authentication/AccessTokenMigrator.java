/*
 * Moves a user from credentials kept in default SharedPreferences to a session created through
 * AuthenticationManager. start proceeds only while a stored password remains. It takes a static
 * in-progress flag, installs the old token as the active session and, if there is a network, no
 * token request is running and migration is still pending, creates a session from the stored
 * username and password. Success, or a failure for any cause other than connection, unknown or
 * canceled, clears the stored keys; otherwise the old session is restored. Each ending in the
 * shown code resets the static flag, which all instances share.
 */
package com.quanerex.api.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.authentication.core.Enums;
import com.quanerex.android.authentication.core.Session;
import com.quanerex.android.authentication.interfaces.AuthenticationCallback;
import com.quanerex.services.CountryConfig;
import com.splunk.mint.Mint;

import org.apache.commons.lang3.StringUtils;

public class AccessTokenMigrator {

    public static final String SESSION_MIGRATION_TRACKED_KEY = "SESSION_MIGRATION_TRACKED";

    /**
     * Shared by all instances and threads. The synchronized check-then-set in acquireMigrationLock
     * stops two callers from both taking it. volatile makes the unlocked reset in
     * setMigrationStopped visible to other threads.
     */
    private static volatile Boolean isMigrationInProgress = false;
    private Context mContext;
    private AuthenticationManager authenticationManager;


    public AccessTokenMigrator(Context context, AuthenticationManager authenticationManager){
        this.mContext = context;
        this.authenticationManager = authenticationManager;
    }

    /**
     * Runs on the caller's thread up to the createSession call. It returns quietly when migration
     * is done or another attempt holds the flag. Any exception releases the flag, so a later start
     * can try again.
     */
    public void start(){
        try{
            if(!isMigrated()){
                Boolean lockAcquired = acquireMigrationLock();
                if(lockAcquired)
                    startMigration();
            }
        }catch (Exception e){
            Mint.logExceptionMessage("AccessTokenMigrator", "Error migrating", e);
            setMigrationStopped();
        }
    }

    /**
     * Rebuilds a session only when token, user id and username are all non-empty; if any is
     * missing or empty, the active session is left untouched. The site id comes from the current
     * country config, not from storage.
     */
    public void setLegacySession() {
        SharedPreferences prefs = getSharedPreferences();

        String access_token =      prefs.getString("access_token", null);
        String user_id =           prefs.getString("user_id", null);
        String username =          prefs.getString("username", null);

        if(!StringUtils.isEmpty(access_token) && !StringUtils.isEmpty(user_id) && !StringUtils.isEmpty(username) ) {
            Session legacySession = new Session(access_token, user_id, CountryConfig.getInstance().getSiteId(), username, prefs.getString("device_id", null), null, null, null, null, null);
            authenticationManager.setActiveSession(legacySession);
        }
    }

    private void startMigration() {
        Log.d("AccessTokenMigrator", "Starting migration");
        // The legacy session is installed before the network check, so the old token stays usable
        // even if this attempt stops early.
        setLegacySession();
        migrate();
    }

    private void migrate() {

        // Checked again here because start tested only isMigrated. No connectivity, or a token
        // request already running, ends this attempt and frees the flag.
        if (!migrationCheck()) {
            setMigrationStopped();
            return;
        }

        final UserCredentials userCredentials = getUserCredentials();
        authenticationManager.createSession(userCredentials.userName, userCredentials.password, new AuthenticationCallback() {

            @Override
            public void validateTokenSuccess(String accessToken) {
                onSuccessfulMigration();
            }

            @Override
            public void validateTokenFailure(Enums.FailureCause cause, Intent intent) {
                // Only these transient causes keep the stored credentials for another attempt. Any
                // other failure, such as rejected credentials, is handled like success and wipes
                // them, so isMigrated then reports true and no retry follows.
                if (cause == Enums.FailureCause.CONNECTION_ERROR || cause == Enums.FailureCause.UNKNOWN_ERROR || cause == Enums.FailureCause.CANCELED)
                {
                   onFailedMigration();
                } else {
                    onSuccessfulMigration();
                }
            }

            // The credential-save callbacks are ignored; the outcome depends only on token
            // validation.
            @Override
            public void onCredentialsSaveSuccess() {

            }

            @Override
            public void onCredentialsSaveFailed() {

            }

            @Override
            public void onCredentialsNeedResolution(Status status) {

            }

            @Override
            public void onWithoutCredentials() {

            }
        });
    }

    private boolean migrationCheck() {
        return hasConnectivity() && !authenticationManager.isRequestingTokens() && !isMigrated();
    }

    /**
     * finally releases the flag even if restoring the legacy session throws.
     */
    private void onFailedMigration() {
        try {
            setLegacySession();
        } finally {
            setMigrationStopped();
        }

    }

    private void onSuccessfulMigration() {
        try {
            cleanLegacySession();
        } finally {
            setMigrationStopped();
        }
    }

    public static void setMigrationStopped(){
        isMigrationInProgress = false;
    }

    private static synchronized Boolean acquireMigrationLock() {
        if (isMigrationInProgress)
            return false;
        else {
            isMigrationInProgress = true;
            return true;
        }
    }

    public static Boolean isMigrationInProgress(){
        return isMigrationInProgress;
    }

    /**
     * Migration counts as done exactly when the password key is absent, so removing it in
     * cleanLegacySession is what marks completion. If preferences cannot be read, this reports not
     * migrated, which lets a later start try again.
     */
    public Boolean isMigrated() {
        Boolean isMigrated;
        try {
            isMigrated = (!getSharedPreferences().contains("password"));
        } catch (Exception e) {
            Mint.logExceptionMessage("AccessTokenMigrator", "Error checking if migrated", e);
            isMigrated = false;
        }
        return isMigrated;
    }

    /**
     * Any active network counts here, which is looser than NetworkChangeReceiver's fast-connection
     * test. A missing connectivity service also counts as no connection.
     */
    private Boolean hasConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null;
        } else {
            return false;
        }
    }

    /**
     * Either field is null if its key is gone; both are passed to createSession as read.
     */
    private UserCredentials getUserCredentials() {
        SharedPreferences prefs = getSharedPreferences();
        String username =          prefs.getString("username", null);
        String password =          prefs.getString("password", null);

        UserCredentials userCredentials = new UserCredentials();
        userCredentials.userName = username;
        userCredentials.password = password;
        return userCredentials;

    }

    /**
     * commit writes synchronously, so isMigrated sees the password gone as soon as this returns.
     */
    private void cleanLegacySession() {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("password");
        editor.remove("refresh_token");
        editor.remove("access_token");
        editor.remove("user_id");
        editor.remove("username");
        editor.remove("device_id");
        editor.remove("access_token_expdate");
        editor.commit();
    }

    private SharedPreferences getSharedPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private class UserCredentials {
        private String password;
        private String userName;
    }

    /**
     * Takes an HTTP status and the token the failed request used. The session may be invalidated
     * only if that token is still the current one and migration is done; for a user not yet
     * migrated, an authentication error starts migration instead. Example: a migrated user whose
     * request carried a token replaced since then gets isSame false, so the current session is
     * kept.
     */
    public void manageHttpError(Integer statusCode, String requestToken){

        try{
        String currentToken = authenticationManager.getAccessToken();
        Boolean isSame = (currentToken!=null && currentToken.equals(requestToken));
        Boolean isMigrated = isMigrated();
            /**
                * Invalidation can only be thrown:
                *  if tokens are the same
                *  and the user is migrated
             */
        Boolean invalidateSession = (isSame && isMigrated);

        Boolean isAuthenticationError = authenticationManager.manageAuthenticationError(statusCode, invalidateSession);
            if(!isMigrated && isAuthenticationError)
                start();
        }catch (Exception e){
            Mint.logExceptionMessage("AccessTokenMigrator", "Error managing http error", e);
        }

    }

}
