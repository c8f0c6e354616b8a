/*
 * Manages user login and logout for the app as a singleton. Callers start it once with client
 * credentials and a networking layer, then ask for sessions, application tokens or SSO. Each kind
 * of request runs on its own single-thread executor, and AuthenticationService reports back
 * through the listener interfaces this class implements. Those listener methods store results
 * through SaveMechanismHelper and post messages to a main-looper Handler, so token results reach
 * AuthenticationCallback on the main thread. A counter of owed callback interactions decides when
 * the shared session callback may be dropped, because one login can produce both a token result
 * and a later credential-save result; methods that call checkSingletonStarted need a successful
 * start first.
 */
package com.quanerex.android.authentication.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.quanerex.android.authentication.interfaces.AuthenticationCallback;
import com.quanerex.android.authentication.interfaces.AuthenticationServiceAppTokenInterface;
import com.quanerex.android.authentication.interfaces.AuthenticationServiceInterface;
import com.quanerex.android.authentication.interfaces.AuthenticationServiceSSOTokenInterface;
import com.quanerex.android.authentication.interfaces.NetworkingInterface;
import com.quanerex.android.authentication.interfaces.SSOCallback;
import com.quanerex.android.authentication.interfaces.SaveMechanismInterface;
import com.quanerex.android.authentication.interfaces.UpdateMobileDeviceProfileSessionInterface;
import com.quanerex.android.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In start this object is passed as every listener to AuthenticationService, so service results
 * land in the onAuthentication..., validate... and onSuccess/onFailureUpdate... methods below.
 */
public class AuthenticationManager implements AuthenticationServiceAppTokenInterface, AuthenticationServiceInterface,
        AuthenticationServiceSSOTokenInterface, UpdateMobileDeviceProfileSessionInterface {

    /**
     * Created lazily by getInstance and set back to null by clearInstance, so a later getInstance
     * builds a fresh object that must be started again.
     */
    private static AuthenticationManager instance;
    /**
     * Static, so it reflects whichever instance last ran start; checkSingletonStarted throws
     * IllegalStateException while it is false.
     */
    private static boolean isStarted = false;
    /**
     * Each executor has one thread, so requests of one kind run strictly one after another; all
     * four are created in start and shut down in clearInstance.
     */
    private static ExecutorService accessTokenThreadExecutor;
    private static ExecutorService applicationTokenThreadExecutor;
    private static ExecutorService authenticationUpdateExecutor;
    private static ExecutorService ssoTokenThreadExecutor;

    /**
     * Extra key under which fireSSOIntents attaches a PendingIntent created by this app.
     */
    public static final String PROOF_OF_IDENTITY = "proofOfIdentity";
    /**
     * SSO_ACTION carries SSO_LOGIN_ACTION or SSO_LOGOUT_ACTION to companion services; SESSION is
     * the extra key for sending the session out and for reading it back in getSessionFromSSO.
     */
    protected static final String SSO_ACTION = "sso_action";
    protected static final String SESSION = "session";
    static final String SSO_LOGIN_ACTION = "sso_login_action";
    static final String SSO_LOGOUT_ACTION = "sso_logout_action";
    private static final String TAG = "AuthenticationManager";
    /**
     * Known companion package names mapped to fixed string values; this class reads only the keys,
     * and getSSOPackages hands out a copy, so changes to the returned map leave this one
     * untouched.
     */
    private static HashMap<String, String> mPackageNameList = new HashMap<String, String>() {
        {
            put("com.quanerex", "EP7vNKfRf7VMGd4ayJCy0usu9t0=\n");
            put("com.mercadopago.wallet", "0upD1NSPj0pMfaAaqqKM93UsG9g=\n");
        }
    };
    /**
     * Static and mutable: start overwrites any of these that appear in baseURLMap, and
     * clearInstance writes the defaults back.
     */
    private static String
            API_URL = "https://mobile.auth-service.example/mobile_authentications",
            APP_TOKEN_API_URL = "https://mobile.auth-service.example/oauth/token",
            TRANSACTION_API_URL = "https://mobile.auth-service.example/transaction_mobile_authentications",
            API_SSO_TOKENS_URL = "https://mobile.auth-service.example/sso_tokens";

    /**
     * Key names for the baseURLMap passed to start; they are instance fields, so callers reach
     * them through getInstance.
     */
    public final String
            BASE_URL = "baseURL",
            BASE_APP_TOKEN_URL = "baseAppTokenURL",
            BASE_TRANSACTION_URL = "baseTransactionURL",
            BASE_SSO_TOKENS_URL = "baseSSOTokensURL";
    /**
     * Created in start; the asynchronous request methods call it from an executor thread, while
     * the synchronous createSession variants call it on the caller's thread.
     */
    private AuthenticationService authenticationService;
    private SaveMechanismHelper saveMechanismHelper;
    /**
     * authenticationCallback serves the session flows (password, social token, OTT,
     * attemptSmartLockLogin, SSO) and can outlive one token result; appTokenCallback serves only
     * requestApplicationToken and is cleared after its single delivery.
     */
    private AuthenticationCallback authenticationCallback, appTokenCallback;
    /**
     * Kept from the password createSession until onAuthenticationServiceSuccess, which may use it
     * when saving credentials; cleared there, on non-RBA failure, on cancel and when the RBA
     * activity closes.
     */
    private String password;
    /**
     * A NotifyCallbacksHandler on the main looper, created in start; sendSuccessMessage and
     * sendFailMessage go through it.
     */
    private Handler handler;

    /**
     * A non-null future marks a request of that kind as in flight; the service listener methods
     * set them back to null, and currentAccessTokenRequest also feeds isRequestingTokens.
     */
    private volatile Future currentAccessTokenRequest, currentUpdateMobileDeviceProfileSessionRequest,
            currentApplicationTokenRequest, currentSSOTokenRequest;

    private Context applicationContext;
    private SSOCallback ssoCallback;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Counts deliveries still owed to authenticationCallback; attemptCleanAuthenticationCallback
     * decrements it and drops the callback once it reaches zero or below.
     */
    private AtomicInteger authenticationCallbackInteractionsLeft;
    /**
     * Marks a session request that has no future, set by the synchronous createSession variants
     * and by attemptSSO; isRequestingTokens treats it like an in-flight future.
     */
    private boolean syncRequestRunning;

    /**
     * Unpacks the Bundle built by sendSuccessMessage or sendFailMessage and calls the matching
     * callback on the main thread.
     */
    private class NotifyCallbacksHandler extends Handler {

        public NotifyCallbacksHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Enums.RequestResult result = (Enums.RequestResult) msg.getData().getSerializable("result");
            switch (result) {
                case ACCESS_TOKEN_SUCCESS:
                    if (authenticationCallback != null)
                        authenticationCallback.validateTokenSuccess(msg.getData().getString("token"));
                    // Pairs with the increment made before the success message; while a credential
                    // save is still pending the counter stays above zero and the callback is kept.
                    attemptCleanAuthenticationCallback();
                    break;
                case ACCESS_TOKEN_FAIL:
                    final Enums.FailureCause cause = (Enums.FailureCause) msg.getData().getSerializable("cause");
                    Intent rbaIntent = null;
                    // A high-risk result hands the caller an Intent for
                    // RBAHighRiskTransactionActivity carrying the validation URL and transaction
                    // id; for every other cause the Intent passed on is null.
                    if (cause == Enums.FailureCause.RBA_HIGH_RISK) {
                        rbaIntent = new Intent(getContext(), RBAHighRiskTransactionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", msg.getData().getString("validationURL"));
                        bundle.putString("transactionId", msg.getData().getString("transactionId"));
                        rbaIntent.putExtras(bundle);
                    }
                    if (authenticationCallback != null)
                        authenticationCallback.validateTokenFailure(cause, rbaIntent);

                    // For RBA_HIGH_RISK the owed interaction is left unconsumed, so the same
                    // callback still receives the outcome later sent by closeTransaction or
                    // onRBAActivityClosed.
                    if (cause != Enums.FailureCause.RBA_HIGH_RISK) {
                        attemptCleanAuthenticationCallback();
                    }
                    break;
                case APPLICATION_TOKEN_SUCCESS:
                    if (appTokenCallback != null)
                        appTokenCallback.validateTokenSuccess(msg.getData().getString("token"));
                    // Application token callbacks are single-shot, cleared after success or
                    // failure.
                    appTokenCallback = null;
                    break;
                case APPLICATION_TOKEN_FAIL:
                    if (appTokenCallback != null)
                        appTokenCallback.validateTokenFailure((Enums.FailureCause)
                                msg.getData().getSerializable("cause"), null);
                    appTokenCallback = null;
                    break;
                default:
                    break;
            }
        }
    }

    private AuthenticationManager() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the returned object is
     * unusable until start succeeds.
     */
    public static synchronized AuthenticationManager getInstance() {
        if (instance == null)
            instance = new AuthenticationManager();
        return instance;
    }

    /**
     * Built once against the application context with only the Credentials API, then reused by
     * every credential save, lookup, delete and auto-sign-in call; the callbacks that read
     * mGoogleApiClient directly run only after this has created it.
     */
    private GoogleApiClient getGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext()).addApi(Auth.CREDENTIALS_API).build();
        }
        return mGoogleApiClient;
    }

    public static synchronized boolean isStarted() {
        return isStarted;
    }

    /**
     * Shuts down all four executors, lets the next getInstance create a new object and restores
     * the default URLs; calling it before start, or twice in a row, throws IllegalStateException.
     */
    public static synchronized void clearInstance() {
        if (isStarted) {
            isStarted = false;
            accessTokenThreadExecutor.shutdown();
            applicationTokenThreadExecutor.shutdown();
            authenticationUpdateExecutor.shutdown();
            ssoTokenThreadExecutor.shutdown();
            instance = null;
            API_URL = "https://mobile.auth-service.example/mobile_authentications";
            APP_TOKEN_API_URL = "https://mobile.auth-service.example/oauth/token";
            TRANSACTION_API_URL = "https://mobile.auth-service.example/transaction_mobile_authentications";
            API_SSO_TOKENS_URL = "https://mobile.auth-service.example/sso_tokens";
        } else {
            throw new IllegalStateException("start method was never called");
        }
    }

    /**
     * Convenience overloads pass null for the missing save mechanism or URL map.
     */
    public synchronized void start(Context applicationContext, String clientId, String clientSecret,
                                   NetworkingInterface networkingInterface) {
        start(applicationContext, clientId, clientSecret, networkingInterface, null, null);
    }

    public synchronized void start(Context applicationContext, String clientId, String clientSecret,
                                   NetworkingInterface networkingInterface, SaveMechanismInterface saveMechanismInterface) {
        start(applicationContext, clientId, clientSecret, networkingInterface, saveMechanismInterface, null);
    }

    public synchronized void start(Context applicationContext, String clientId, String clientSecret,
                                   NetworkingInterface networkingInterface,
                                   Map<String, String> baseURLMap) {
        start(applicationContext, clientId, clientSecret, networkingInterface, null, baseURLMap);
    }

    public synchronized void start(Context applicationContext, String clientId, String clientSecret,
                                   NetworkingInterface networkingInterface,
                                   SaveMechanismInterface saveMechanismInterface,
                                   Map<String, String> baseURLMap) {

        Log.d(TAG, "Starting AuthenticationManager");
        // A second start without clearInstance throws, so executors and client credentials are set
        // up once per started instance.
        if (isStarted) {
            throw new IllegalStateException("AuthenticationManager singleton was already started");
        } else {

            // Only keys present in the map replace the defaults; absent keys leave the current URL
            // as it is.
            if (baseURLMap != null) {
                if (baseURLMap.containsKey(BASE_URL)) {
                    API_URL = baseURLMap.get(BASE_URL);
                }
                if (baseURLMap.containsKey(BASE_APP_TOKEN_URL)) {
                    APP_TOKEN_API_URL = baseURLMap.get(BASE_APP_TOKEN_URL);
                }
                if (baseURLMap.containsKey(BASE_TRANSACTION_URL)) {
                    TRANSACTION_API_URL = baseURLMap.get(BASE_TRANSACTION_URL);
                }
                if (baseURLMap.containsKey(BASE_SSO_TOKENS_URL)) {
                    API_SSO_TOKENS_URL = baseURLMap.get(BASE_SSO_TOKENS_URL);
                }
            }

            // TextUtils.isEmpty rejects empty strings as well as null for the client id and
            // secret.
            if (applicationContext == null) {
                throw new IllegalArgumentException("'applicationContext' argument cannot be null");
            } else if (TextUtils.isEmpty(clientId)) {
                throw new IllegalArgumentException("'clientId' argument cannot be null nor empty");
            } else if (TextUtils.isEmpty(clientSecret)) {
                throw new IllegalArgumentException("'clientSecret' argument cannot be null nor empty");
            } else if (networkingInterface == null) {
                throw new IllegalArgumentException("'networkingInterface' argument cannot be null");
            }

            // Without a caller-supplied mechanism, data is stored through SharedPrefsSaveMechanism
            // bound to the given context.
            if (saveMechanismInterface != null) {
                saveMechanismHelper = new SaveMechanismHelper(saveMechanismInterface);
            } else {
                saveMechanismHelper = new SaveMechanismHelper(new SharedPrefsSaveMechanism(applicationContext));
            }

            saveMechanismHelper.saveClientId(clientId);
            saveMechanismHelper.saveClientSecret(clientSecret);

            authenticationCallback = null;
            appTokenCallback = null;
            // The counter starts at zero, meaning no deliveries are owed yet.
            authenticationCallbackInteractionsLeft = new AtomicInteger();
            // Bound to the main looper so callbacks reach the caller on the UI thread whichever
            // executor produced the result.
            handler = new NotifyCallbacksHandler(Looper.getMainLooper());

            accessTokenThreadExecutor = Executors.newSingleThreadExecutor();
            applicationTokenThreadExecutor = Executors.newSingleThreadExecutor();
            authenticationUpdateExecutor = Executors.newSingleThreadExecutor();
            ssoTokenThreadExecutor = Executors.newSingleThreadExecutor();

            authenticationService = new AuthenticationService(this, this,
                    this, this, applicationContext, networkingInterface, saveMechanismHelper);

            this.applicationContext = applicationContext;

            // Set before migrateSSOTokens because that call goes through isUserLogged, whose
            // checkSingletonStarted would otherwise throw.
            isStarted = true;

            // Runs only for a user already logged in whose stored envelopes are missing.
            migrateSSOTokens();

            Log.d(TAG, "Start completed successfully");
        }
    }

    /**
     * A session request already in flight is cancelled first, so its callback gets CANCELED and
     * the stored session is invalidated before the new task is queued; the result arrives through
     * onAuthenticationServiceSuccess or onAuthenticationServiceFailure.
     */
    public void createSession(final String nickname, final String password, final AuthenticationCallback authenticationCallback) {
        checkSingletonStarted();
        if (isRequestingTokens()) {
            cancelCurrentSessionRequestAndCallback();
        }

        this.authenticationCallback = authenticationCallback;
        currentAccessTokenRequest = accessTokenThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Stored only when the task actually runs, so a task cancelled while still queued
                // never leaves the password behind.
                AuthenticationManager.this.password = password;
                authenticationService.requestTokens(nickname, password);
            }
        });
    }

    /**
     * Same flow as the password variant, but no password is kept, so a later credential save
     * relies on what the service reports.
     */
    public void createSession(final String nickname, final String tokenSocialNetwork, final String typeNetwork, final AuthenticationCallback authenticationCallback) {
        checkSingletonStarted();
        if (isRequestingTokens()) {
            cancelCurrentSessionRequestAndCallback();
        }

        this.authenticationCallback = authenticationCallback;
        currentAccessTokenRequest = accessTokenThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                authenticationService.requestTokensWithToken(nickname, tokenSocialNetwork, typeNetwork);
            }
        });
    }

    /**
     * Same flow, with a single token string as the only input.
     */
    public void createSession(final String OTT, final AuthenticationCallback authenticationCallback) {
        checkSingletonStarted();
        if (isRequestingTokens()) {
            cancelCurrentSessionRequestAndCallback();
        }

        this.authenticationCallback = authenticationCallback;
        currentAccessTokenRequest = accessTokenThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                authenticationService.requestToken(OTT);
            }
        });
    }

    /**
     * Runs on the caller's thread and returns the result directly; syncRequestRunning lets
     * onAuthenticationServiceSuccess accept the result, and the method is synchronized on this
     * object.
     */
    public synchronized String createSession(final String nickname, final String tokenSocialNetwork, final String typeNetwork) {
        checkSingletonStarted();
        if (isRequestingTokens()) {
            cancelCurrentSessionRequestAndCallback();
        }

        syncRequestRunning = true;
        return authenticationService.requestTokensWithTokenSync(nickname, tokenSocialNetwork, typeNetwork);
    }

    /**
     * Like the synchronous social-token variant, but with a password and a callback that also gets
     * the queued main-thread messages and the credential-save results.
     */
    public synchronized String createSessionSync(String nickname, String password, final AuthenticationCallback authenticationCallback) throws AuthenticationException {
        checkSingletonStarted();
        if (isRequestingTokens()) {
            cancelCurrentSessionRequestAndCallback();
        }
        syncRequestRunning = true;
        this.authenticationCallback = authenticationCallback;
        return authenticationService.requestTokensSync(nickname, password);

    }

    /**
     * Called from onAuthenticationServiceSuccess after the success message is queued. With an
     * empty id or password, or no callback, it only consumes its owed interaction. Otherwise it
     * saves the id and password through the Credentials API once the client connects, and consumes
     * the interaction when the save result, a suspension or a connection failure arrives.
     */
    protected void saveCredentials(final String id, final String password) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password) || authenticationCallback == null) {
            attemptCleanAuthenticationCallback();
            return;
        }

        // Lower-cased, so "User" and "user" produce the same credential id.
        final String userLowerCase = id.toLowerCase();
        final Credential credential = new Credential.Builder(userLowerCase).setPassword(password).build();
        // A one-element array lets the connection callbacks, built first, unregister the failure
        // listener created after them, since an anonymous class cannot assign a captured local.
        final GoogleApiClient.OnConnectionFailedListener[] saveFailedListener = new GoogleApiClient.OnConnectionFailedListener[1];
        final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Auth.CredentialsApi.save(mGoogleApiClient, credential).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                if (status.isSuccess()) {
                                    authenticationCallback.onCredentialsSaveSuccess();
                                    Log.d(TAG, "Credentials SAVE: OK");
                                } else {
                                    // Let the caller resolve the save request.
                                    if (status.hasResolution()) {
                                        authenticationCallback.onCredentialsNeedResolution(status);
                                    } else {
                                        authenticationCallback.onCredentialsSaveFailed();
                                        Log.e(TAG, "Credentials save failed");
                                    }
                                }
                                // The client is disconnected before the interaction owed for the
                                // save is released.
                                mGoogleApiClient.disconnect();
                                attemptCleanAuthenticationCallback();
                            }
                        });
                // Both listeners are unregistered so they do not fire again on a later connection
                // made for another operation.
                AuthenticationManager.this.getGoogleApiClient().unregisterConnectionCallbacks(this);
                AuthenticationManager.this.getGoogleApiClient().unregisterConnectionFailedListener(saveFailedListener[0]);
            }

            @Override
            public void onConnectionSuspended(int i) {
                attemptCleanAuthenticationCallback();
            }
        };
        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                authenticationCallback.onCredentialsSaveFailed();
                attemptCleanAuthenticationCallback();
                AuthenticationManager.this.getGoogleApiClient().unregisterConnectionFailedListener(this);
                AuthenticationManager.this.getGoogleApiClient().unregisterConnectionCallbacks(connectionCallbacks);
            }
        };
        saveFailedListener[0] = onConnectionFailedListener;
        googleApiClientConnect(connectionCallbacks, onConnectionFailedListener);
    }

    /**
     * Asks the Credentials API for a stored password credential and, when one is returned, logs in
     * with it through the password createSession; the caller gets onWithoutCredentials,
     * onCredentialsNeedResolution or the normal token results.
     */
    public void attemptSmartLockLogin(final AuthenticationCallback callback) {
        checkSingletonStarted();
        if (callback == null) {
            throw new NullPointerException("AuthenticationCallback can't be null");
        }
        if (isRequestingTokens()) {
            cancelCurrentSessionRequestAndCallback();
        }

        this.authenticationCallback = callback;

        final CredentialRequest credentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();
        // One interaction is owed for the credential lookup; success removes it with
        // decrementAndGet, and every other outcome through attemptCleanAuthenticationCallback.
        authenticationCallbackInteractionsLeft.incrementAndGet();
        final GoogleApiClient.OnConnectionFailedListener[] smartLockFailedListener = new GoogleApiClient.OnConnectionFailedListener[1];

        GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Auth.CredentialsApi.request(AuthenticationManager.this.mGoogleApiClient, credentialRequest)
                        .setResultCallback(
                                new ResultCallback<CredentialRequestResult>() {
                                    @Override
                                    public void onResult(CredentialRequestResult credentialRequestResult) {
                                        Status status = credentialRequestResult.getStatus();
                                        switch (status.getStatusCode()) {
                                            case CommonStatusCodes.SUCCESS_CACHE:
                                            case CommonStatusCodes.SUCCESS: {
                                                Credential credential = credentialRequestResult.getCredential();
                                                // Decremented directly rather than through
                                                // attemptCleanAuthenticationCallback, so reaching
                                                // zero does not drop the callback about to be handed
                                                // to createSession.
                                                authenticationCallbackInteractionsLeft.decrementAndGet();
                                                // The password createSession keeps the password for
                                                // onAuthenticationServiceSuccess.
                                                AuthenticationManager.getInstance().createSession(credential.getId(),
                                                        credential.getPassword(), authenticationCallback);
                                                mGoogleApiClient.disconnect();
                                                break;
                                            }
                                            case CommonStatusCodes.RESOLUTION_REQUIRED: {
                                                // The caller receives the Status so it can start the
                                                // resolution itself.
                                                authenticationCallback.onCredentialsNeedResolution(status);
                                                attemptCleanAuthenticationCallback();
                                                break;
                                            }
                                            default: {
                                                authenticationCallback.onWithoutCredentials();
                                                mGoogleApiClient.disconnect();
                                                attemptCleanAuthenticationCallback();
                                            }
                                        }
                                    }
                                });
                AuthenticationManager.this.mGoogleApiClient.unregisterConnectionCallbacks(this);
                AuthenticationManager.this.mGoogleApiClient.unregisterConnectionFailedListener(smartLockFailedListener[0]);
            }

            @Override
            public void onConnectionSuspended(int i) {
                attemptCleanAuthenticationCallback();
            }
        };
        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // A failed connection is reported like a lookup that found nothing.
                authenticationCallback.onWithoutCredentials();
                attemptCleanAuthenticationCallback();
                AuthenticationManager.this.getGoogleApiClient().unregisterConnectionFailedListener(this);
                AuthenticationManager.this.getGoogleApiClient().unregisterConnectionCallbacks(connectionCallback);
            }
        };
        smartLockFailedListener[0] = onConnectionFailedListener;
        googleApiClientConnect(connectionCallback, onConnectionFailedListener);
    }

    /**
     * Asks the Credentials API to delete the credential with this id. Empty ids are ignored, and
     * no failure listener is registered, so a failed connection reports nothing. The id is used as
     * given, not lower-cased as in saveCredentials.
     */
    public void deleteCredential(final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        final Credential credential = new Credential.Builder(id).build();

        GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Auth.CredentialsApi.delete(mGoogleApiClient, credential);
                getGoogleApiClient().unregisterConnectionCallbacks(this);
                getGoogleApiClient().disconnect();
            }

            @Override
            public void onConnectionSuspended(int i) {
                //Do nothing.
            }
        };
        googleApiClientConnect(connectionCallback);
    }

    /**
     * Registers the listeners on the shared client and connects only when it is not yet connected;
     * GoogleApiClient calls onConnected at once for callbacks registered on an already connected
     * client, so each operation still gets its callback.
     */
    private void googleApiClientConnect(GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        getGoogleApiClient().registerConnectionCallbacks(connectionCallbacks);
        if (onConnectionFailedListener != null) {
            getGoogleApiClient().registerConnectionFailedListener(onConnectionFailedListener);
        }
        if (!getGoogleApiClient().isConnected()) {
            getGoogleApiClient().connect();
        }
    }

    private void googleApiClientConnect(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        googleApiClientConnect(connectionCallbacks, null);
    }

    /**
     * Independent of the session flow, with its own callback slot and executor; a new request
     * while one is pending cancels the pending one, whose callback gets CANCELED.
     */
    public void requestApplicationToken(final AuthenticationCallback appTokenCallback) {
        checkSingletonStarted();
        if (appTokenCallback == null) {
            throw new IllegalStateException("AuthenticationCallback can't be null");
        }

        if (this.appTokenCallback != null) {
            cancelCurrentApplicationTokenRequestAndCallback();
        }

        this.appTokenCallback = appTokenCallback;
        currentApplicationTokenRequest = applicationTokenThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                authenticationService.requestApplicationToken();
            }
        });
    }

    /**
     * Queues a fetch of access token envelopes; validateSSOTokensSuccess stores them.
     */
    void requestSSOTokens() {
        checkSingletonStarted();
        currentSSOTokenRequest = ssoTokenThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                authenticationService.requestSSOTokens();
            }
        });
    }

    /**
     * Opens this app's own SSOActivity, whose outcome comes back through onActivityResult. An
     * AuthenticationException is thrown when the activity does not resolve to exactly one match or
     * cannot be started, and syncRequestRunning is then left as it was.
     */
    public void attemptSSO(Activity activity, AuthenticationCallback callback) throws AuthenticationException {
        checkSingletonStarted();
        if (callback == null) {
            throw new IllegalStateException("AuthenticationCallback can't be null");
        }

        if (isRequestingTokens()) {
            cancelCurrentSessionRequestAndCallback();
        }

        this.authenticationCallback = callback;
        boolean started = trySSOActivity(activity);

        if (!started) {
            //SSOActivity could not be resolved in this application.
            AuthenticationException exception = new AuthenticationException("SSOActivity could not be started. Please make sure you added SSOActivity to the AndroidManifest.", 0, null);
            throw exception;
        }

        // Set only after the activity started, because onActivityResult ignores results while it
        // is false.
        syncRequestRunning = true;
    }

    protected boolean trySSOActivity(Activity activity) {
        boolean started = false;
        Intent intent = getSSOIntent();

        // resolveIntent must find exactly one activity; if startActivity still throws
        // ActivityNotFoundException, the attempt counts as not started.
        if (resolveIntent(intent)) {
            try {
                activity.startActivity(intent);
                // Zero animation resources make the switch to SSOActivity appear without a
                // transition.
                activity.overridePendingTransition(0, 0);
                started = true;
            } catch (ActivityNotFoundException e) {
                //Ignore and continue
            }
        }
        return started;
    }

    /**
     * True only for exactly one match; no match and several matches both give false.
     */
    private boolean resolveIntent(final Intent i) {
        final PackageManager manager = applicationContext.getPackageManager();
        final List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
        if (infos.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Explicit intent to this app's SSOActivity with FLAG_ACTIVITY_NEW_TASK added.
     */
    protected Intent getSSOIntent() {
        return new Intent(applicationContext, SSOActivity.class).setPackage(applicationContext.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Targets a named component in another package; fireSSOIntents uses it to reach SSOService in
     * companion packages.
     */
    protected Intent getSSOIntent(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    /**
     * Completes attemptSSO. RESULT_OK with a session stores the session, stamps the update time
     * and reports success. Any other result, including a null intent, reports CANCELED. The
     * counter is raised before each message because the handler lowers it again.
     */
    void onActivityResult(final int resultCode, final Intent intent) {
        if (syncRequestRunning) {
            Session session = intent != null ? getSessionFromSSO(intent) : null;
            if (resultCode == Activity.RESULT_OK && session != null) {
                setActiveSession(session);
                saveMechanismHelper.saveLastUpdateCalendar(Calendar.getInstance());
                if (authenticationCallback != null) {
                    authenticationCallbackInteractionsLeft.incrementAndGet();
                    // getAccessToken reads the token just stored by setActiveSession and may also
                    // queue a device profile update.
                    sendSuccessMessage(Enums.RequestResult.ACCESS_TOKEN_SUCCESS, getAccessToken());
                }
            } else if (authenticationCallback != null) {
                authenticationCallbackInteractionsLeft.incrementAndGet();
                sendFailMessage(Enums.FailureCause.CANCELED, Enums.RequestResult.ACCESS_TOKEN_FAIL, null, null);
            }
            // Cleared in every case so a later stray result is ignored.
            syncRequestRunning = false;
        }
    }

    /**
     * Prefers the envelope addressed to this app: with envelopes for packages a and b and this app
     * being b, b's token replaces the session's own. With no match, an empty list or a null list,
     * the session keeps its token.
     */
    protected Session getSessionFromSSO(final Intent ssoIntent) {
        Session session = (Session) ssoIntent.getSerializableExtra(SESSION);
        if (session != null) {
            String accessToken = session.getAccessToken();
            if (session.getAccessTokenEnvelopes() != null && session.getAccessTokenEnvelopes().size() > 0) {
                for (AccessTokenEnvelope envelope : session.getAccessTokenEnvelopes()) {
                    if (envelope.getApplicationPackage().equals(applicationContext.getPackageName())) {
                        accessToken = envelope.getAccessToken();
                        break;
                    }
                }
            }
            session.accessToken = accessToken;
        }
        return session;
    }

    /**
     * Logged in means both the stored nickname and the access token are non-empty;
     * invalidateActiveSession keeps the nickname but clears the token, which makes this false.
     */
    public boolean isUserLogged() {
        checkSingletonStarted();
        return !TextUtils.isEmpty(saveMechanismHelper.retrieveNickname()) && !TextUtils.isEmpty(saveMechanismHelper.retrieveAccessToken());
    }

    /**
     * Notifies companion packages of logout only while still logged in. It then asks the
     * Credentials API to disable auto sign-in, passes the old token to deleteAccessToken on the
     * update executor, and clears the stored session except the nickname.
     */
    public void invalidateActiveSession() {
        Log.d(TAG, "Invalidating ActiveSession");
        checkSingletonStarted();

        if (isUserLogged()) {
            fireSSOIntents(SSO_LOGOUT_ACTION);
        }

        GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Auth.CredentialsApi.disableAutoSignIn(getGoogleApiClient());
                getGoogleApiClient().unregisterConnectionCallbacks(this);
            }

            @Override
            public void onConnectionSuspended(int i) {
                //Best effort when connection is suspended.
                Log.d(TAG, "Failed to disable auto login");
            }
        };
        googleApiClientConnect(connectionCallback);

        // Read before the stored data is cleared below, so the background delete still has the
        // token.
        final String accessToken = saveMechanismHelper.retrieveAccessToken();
        if (accessToken != null) {
            authenticationUpdateExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    authenticationService.deleteAccessToken(accessToken);
                }
            });
        }

        // Only the nickname is written back; token, ids, names and email become null.
        saveMechanismHelper.saveDataToSaveMechanism(null, null, null, null,
                saveMechanismHelper.retrieveNickname(), null, null, null);
        saveMechanismHelper.saveScopes(null);
        saveMechanismHelper.saveAccessTokenEnvelopes(null);
    }

    public boolean isRequestingTokens() {
        return currentAccessTokenRequest != null || syncRequestRunning;
    }

    /**
     * Redirects an in-flight session result to the given callback without changing the
     * owed-interaction counter.
     */
    public boolean isRequestingTokens(AuthenticationCallback externalCallaback) {
        if (isRequestingTokens()) {
            authenticationCallback = externalCallaback;
        }
        return isRequestingTokens();
    }

    /**
     * Continues an RBA_HIGH_RISK flow by reusing currentAccessTokenRequest, so isRequestingTokens
     * is true again and onAuthenticationServiceSuccess accepts the result, which reaches the
     * callback the handler kept.
     */
    void closeTransaction(final String transactionId) {
        currentAccessTokenRequest = accessTokenThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                authenticationService.closeTransaction(new Authentication("transaction", transactionId));
            }
        });
    }

    /**
     * Ends an RBA flow without success. It clears the session and password, then sends the failure
     * without raising the counter, because the earlier RBA_HIGH_RISK message left one increment
     * unconsumed.
     */
    void onRBAActivityClosed(final Enums.FailureCause failureCause) {
        invalidateActiveSession();
        this.password = null;
        sendFailMessage(failureCause, Enums.RequestResult.ACCESS_TOKEN_FAIL, null, null);
    }

    /**
     * Public wrappers over the private cancel methods.
     */
    public void cancelCurrentSOOTokenRequest() {
        cancelCurrentSSOTokenRequestAndCallback();
    }

    public void cancelCurrentSessionRequest() {
        cancelCurrentSessionRequestAndCallback();
    }

    public void cancelCurrentAppTokenRequest() {
        cancelCurrentApplicationTokenRequestAndCallback();
    }

    /**
     * The CANCELED notice is queued on the app token executor and then posted to the main thread,
     * so it runs after the interrupted task leaves the executor and reaches the caller on the UI
     * thread.
     */
    private void cancelCurrentApplicationTokenRequestAndCallback() {
        if (currentApplicationTokenRequest != null) {
            currentApplicationTokenRequest.cancel(true);
            currentApplicationTokenRequest = null;
            if (appTokenCallback != null) {
                final AuthenticationCallback canceledCallback = appTokenCallback;
                applicationTokenThreadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                canceledCallback.validateTokenFailure(Enums.FailureCause.CANCELED, null);
                            }
                        });
                    }
                });
            }
            appTokenCallback = null;
        }
    }

    /**
     * Does nothing when no future exists, so requests marked only by syncRequestRunning are not
     * cancelled here. Otherwise the old callback gets CANCELED, the stored session is invalidated
     * and the password is dropped.
     */
    private void cancelCurrentSessionRequestAndCallback() {
        if (currentAccessTokenRequest != null) {
            currentAccessTokenRequest.cancel(true);
            currentAccessTokenRequest = null;
            if (authenticationCallback != null) {
                // The CANCELED result goes straight to the replaced callback, so the counter is
                // left untouched.
                final AuthenticationCallback canceledCallback = authenticationCallback;
                accessTokenThreadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                canceledCallback.validateTokenFailure(Enums.FailureCause.CANCELED, null);
                            }
                        });
                    }
                });
            }
            // Clears the stored session, so a cancelled login leaves no session behind.
            invalidateActiveSession();
            authenticationCallback = null;
            password = null;
        }
    }

    private void cancelCurrentSSOTokenRequestAndCallback() {
        if (currentSSOTokenRequest != null) {
            currentSSOTokenRequest.cancel(true);
            currentSSOTokenRequest = null;
        }
    }

    /**
     * Each read may also queue the once-a-day device profile update before returning the stored
     * token.
     */
    public String getAccessToken() {
        checkSingletonStarted();
        updateMobileDeviceProfileSessionIfNeeded();
        return saveMechanismHelper.retrieveAccessToken();
    }

    /**
     * For a user logged in before envelopes were stored, fetches them and then tells companion
     * packages about the login.
     */
    private void migrateSSOTokens() {
        if (isUserLogged() && saveMechanismHelper.retrieveAccessTokenEnvelopes() == null) {
            requestSSOTokens();
            // Queued behind the envelope request on the same single-thread executor.
            ssoTokenThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    fireSSOIntents(SSO_LOGIN_ACTION);
                }
            });
        }
    }

    private void updateMobileDeviceProfileSessionIfNeeded() {
        if (checkIfUpdateIsNeeded()) {
            currentUpdateMobileDeviceProfileSessionRequest = authenticationUpdateExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    authenticationService.updateMobileDeviceProfileSession(saveMechanismHelper.retrieveAccessToken());
                }
            });
        }
    }

    /**
     * True only for a logged-in user with no update in flight and more than a day since the stored
     * timestamp; a last update at 10:00 on one day makes this true after 10:00 on the next.
     */
    private boolean checkIfUpdateIsNeeded() {
        if (isUserLogged() && currentUpdateMobileDeviceProfileSessionRequest == null) {
            Calendar lastUpdateDate = saveMechanismHelper.retrieveLastUpdateCalendar();
            lastUpdateDate.add(Calendar.DATE, 1);
            return Calendar.getInstance().after(lastUpdateDate);
        }
        return false;
    }

    /**
     * Stores the new profile id and timestamp, and clears the in-flight marker so the next check
     * can run.
     */
    @Override
    public void onSuccessUpdateMobileDeviceProfileSession(String deviceProfileId) {
        saveMechanismHelper.saveDeviceProfileID(deviceProfileId);
        saveMechanismHelper.saveLastUpdateCalendar(Calendar.getInstance());
        currentUpdateMobileDeviceProfileSessionRequest = null;
    }

    /**
     * Only the marker is cleared and the timestamp stays old, so the next getAccessToken tries
     * again.
     */
    @Override
    public void onFailureUpdateMobileDeviceProfileSession() {
        currentUpdateMobileDeviceProfileSessionRequest = null;
    }

    /**
     * Blocks the calling thread until the queued session task ends, then returns the stored
     * session; an exception from the wait, including cancellation, is only logged.
     */
    public Session waitForSession() {
        if (isRequestingTokens()) {
            try {
                currentAccessTokenRequest.get();
            } catch (Exception e) {
                Log.d(TAG, "Exception was thrown in future.");
            }
        }
        return getActiveSession();
    }

    public String getUserId() {
        checkSingletonStarted();
        return saveMechanismHelper.retrieveUserId();
    }

    public Session getActiveSession() {
        checkSingletonStarted();
        return saveMechanismHelper.retrieveActiveSession();
    }

    /**
     * Writes every field of the session, plus its scopes and envelopes, over the stored ones;
     * onActivityResult uses it for sessions that arrive through SSO.
     */
    public void setActiveSession(Session session) {
        saveMechanismHelper.saveDataToSaveMechanism(session.getAccessToken(), session.getDeviceProfileId(),
                session.getUserId(), session.getSiteId(),
                session.getNickname(), session.getFirstName(),
                session.getLastName(), session.getEmail());
        saveMechanismHelper.saveScopes(session.getScopes());
        saveMechanismHelper.saveAccessTokenEnvelopes(session.getAccessTokenEnvelopes());
    }

    /**
     * Operator means scopes are present but do not include all of read, write and offline_access:
     * scopes {read} give true, {read, write, offline_access} give false.
     */
    public boolean isOperatorSession() {
        return getActiveSession().getScopes() != null && !isAdminSession();
    }

    private boolean isAdminSession() {
        final Set<String> currentUserScopes = getActiveSession().getScopes();
        boolean isAdmin = false;

        isAdmin = (currentUserScopes != null) & currentUserScopes.containsAll(Arrays.asList("read",
                "write",
                "offline_access"));
        return isAdmin;
    }

    /**
     * Only HTTP 401 counts as unauthorized; 403, for example, returns false and never clears the
     * session.
     */
    public boolean manageAuthenticationError(int errorCode, boolean clearSessionOnUnauthorizedErrorCode) {
        boolean isUnauthorized = errorCode == 401;
        if (isUnauthorized && clearSessionOnUnauthorizedErrorCode) {
            invalidateActiveSession();
        }
        return isUnauthorized;
    }

    private Context getContext() {
        return applicationContext;
    }

    public void clearSaveMechanism() {
        saveMechanismHelper.clearSaveMechanism();
    }

    public String getBaseUrl() {
        return API_URL;
    }

    public String getAppTokenUrl() {
        return APP_TOKEN_API_URL;
    }

    public String getTransactionUrl() {
        return TRANSACTION_API_URL;
    }

    public Map<String, String> getSSOPackages() {
        return new HashMap<>(mPackageNameList);
    }

    public String getBaseSSOTokensUrl() {
        return API_SSO_TOKENS_URL;
    }

    private void checkSingletonStarted() {
        if (!isStarted) {
            throw new IllegalStateException("start method was never called");
        }
    }

    /**
     * Ignored unless a session request is still marked running, so a result arriving after
     * cancellation changes nothing. Otherwise it stores the user and token, keeps the stored
     * scopes and envelopes when the service supplies none, and tells companion packages. It also
     * owes the callback two interactions: one for the token message and one for the credential
     * save.
     */
    @Override
    public void onAuthenticationServiceSuccess(final Authentication authentication, String nickname, String password) {
        Log.d(TAG, "OnAuthenticationServiceSuccess");
        if (isRequestingTokens()) {
            AuthenticatedUser user = authentication.getAuthenticatedUser();
            saveMechanismHelper.saveDataToSaveMechanism(authentication.getAccessToken(),
                    authentication.getDeviceProfileId(), user.getId(), user.getSiteId(),
                    user.getNickname(), user.getFirstName(), user.getLastName(), user.getEmail());
            saveMechanismHelper.saveLastUpdateCalendar(Calendar.getInstance());
            if (authentication.getScopes() != null) {
                saveMechanismHelper.saveScopes(authentication.getScopes());
            }

            if (authentication.getAccessTokenEnvelopes() != null) {
                saveMechanismHelper.saveAccessTokenEnvelopes(authentication.getAccessTokenEnvelopes());
            }
            fireSSOIntents(SSO_LOGIN_ACTION);
            currentAccessTokenRequest = null;
            syncRequestRunning = false;
            // Worked count with a callback: 0 becomes 2 here, the handler's success message brings
            // it to 1, and the end of saveCredentials brings it to 0, which drops the callback.
            // Without a callback only one is owed, and saveCredentials consumes it at once.
            authenticationCallbackInteractionsLeft.incrementAndGet();
            if (authenticationCallback != null) {
                authenticationCallbackInteractionsLeft.incrementAndGet();
                sendSuccessMessage(Enums.RequestResult.ACCESS_TOKEN_SUCCESS, authentication.getAccessToken());
            }
            // When the service reports null nickname and password, the user's nickname and the
            // password kept from createSession are used instead.
            if (nickname == null && password == null) {
                saveCredentials(user.nickname, this.password);
            } else {
                saveCredentials(nickname, password);
            }
            this.password = null;
        }
    }

    /**
     * Only RBA_HIGH_RISK keeps the session and password and passes the transaction's validation
     * URL and id on, so the handler can build the RBA Intent; every other cause clears both.
     */
    @Override
    public void onAuthenticationServiceFailure(final Enums.FailureCause cause, AuthenticationTransaction authenticationTransaction) {
        Log.d(TAG, "OnAuthenticationServiceFailure");

        String validationUrl = null, transactionId = null;
        if (cause == Enums.FailureCause.RBA_HIGH_RISK) {
            validationUrl = authenticationTransaction.getValidationUrl();
            transactionId = authenticationTransaction.getId();
        } else {
            this.password = null;
            invalidateActiveSession();
        }
        if (authenticationCallback != null) {
            authenticationCallbackInteractionsLeft.incrementAndGet();
            sendFailMessage(cause, Enums.RequestResult.ACCESS_TOKEN_FAIL, validationUrl, transactionId);
        }
        currentAccessTokenRequest = null;
        syncRequestRunning = false;
    }

    /**
     * Application token results skip the counter; the handler clears appTokenCallback after
     * delivery.
     */
    @Override
    public void validateApplicationTokensSuccess(ApplicationToken token) {
        Log.d(TAG, "validateApplicationTokensSuccess");
        sendSuccessMessage(Enums.RequestResult.APPLICATION_TOKEN_SUCCESS, token.getToken().getAccessToken());
    }

    @Override
    public void validateApplicationTokenFailure(Enums.FailureCause cause) {
        Log.d(TAG, "validateApplicationTokenFailure");
        sendFailMessage(cause, Enums.RequestResult.APPLICATION_TOKEN_FAIL, null, null);
    }

    /**
     * Stores the envelopes that getAvailableSSOPackages later filters to pick login targets.
     */
    @Override
    public void validateSSOTokensSuccess(List<AccessTokenEnvelope> listAccessTokenEnvelope) {
        Log.d(TAG, "validateSSOTokenEnvelopeSuccess");
        saveMechanismHelper.saveAccessTokenEnvelopes(listAccessTokenEnvelope);
        currentSSOTokenRequest = null;
    }

    @Override
    public void validateSSOTokensFailure() {
        Log.d(TAG, "validateSSOTokenEnvelopeFailure");
        currentSSOTokenRequest = null;
    }

    /**
     * The Bundle keys here are the ones NotifyCallbacksHandler reads back.
     */
    private void sendSuccessMessage(Enums.RequestResult result, String token) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putSerializable("result", result);
        b.putString("token", token);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    private void sendFailMessage(Enums.FailureCause cause, Enums.RequestResult result, String validationURL,
                                 String transactionId) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putSerializable("result", result);
        b.putSerializable("cause", cause);
        b.putString("validationURL", validationURL);
        b.putString("transactionId", transactionId);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Starts SSOService in each target package with the action, a proof-of-identity PendingIntent
     * and, for login only, the active session; logout sends a null session. A package that is not
     * installed makes getPackageInfo throw, and that target is logged and skipped without stopping
     * the rest.
     */
    protected void fireSSOIntents(String ssoAction) {
        checkSingletonStarted();
        Session session = null;
        if (SSO_LOGIN_ACTION.equals(ssoAction)) {
            session = getActiveSession();
        }

        for (String ssoPackageName : getAvailableSSOPackages(ssoAction)) {
            Intent ssoIntent;
            try {
                applicationContext.getPackageManager().getPackageInfo(ssoPackageName, PackageManager.GET_SIGNATURES);
                // The PendingIntent wraps an intent limited to this app's package and is
                // FLAG_IMMUTABLE, so a receiver cannot change what it points to.
                ssoIntent = getSSOIntent(ssoPackageName, SSOService.class.getCanonicalName())
                        .putExtra(PROOF_OF_IDENTITY, PendingIntent.getService(applicationContext, 0,
                                new Intent().setPackage(applicationContext.getPackageName()), PendingIntent.FLAG_IMMUTABLE))
                        .putExtra(SSO_ACTION, ssoAction)
                        .putExtra(SESSION, session);
                applicationContext.startService(ssoIntent);
            } catch (Exception e) {
                Log.e(TAG, "Can not initiate sso service " + ssoPackageName);
            }
        }
    }

    /**
     * For login, keeps only packages whose stored envelope signature equals the signature hash of
     * the package installed on the device; for logout, takes every known package. This app's own
     * package is removed in both cases.
     */
    private List<String> getAvailableSSOPackages(String ssoAction) {
        List<String> packageNameList = new ArrayList<>();

        if (SSO_LOGIN_ACTION.equals(ssoAction)) {
            List<AccessTokenEnvelope> accessTokenEnvelopes = ListUtils.findAll(getActiveSession().getAccessTokenEnvelopes(),
                    new Predicate<AccessTokenEnvelope>() {
                        @Override
                        public boolean apply(AccessTokenEnvelope holder) {
                            return holder.getApplicationSignature() != null
                                    && holder.getApplicationSignature().equals(SignatureUtils.getSignatureHash(getContext(), holder.getApplicationPackage()));
                        }
                    });

            if (accessTokenEnvelopes != null) {
                for (AccessTokenEnvelope holder : accessTokenEnvelopes) {
                    packageNameList.add(holder.getApplicationPackage());
                }
            }
        } else {
            packageNameList.addAll(getSSOPackages().keySet());
        }

        // Removing this app's package leaves the list unchanged when it is not in it.
        packageNameList.remove(applicationContext.getPackageName());
        return packageNameList;
    }

    /**
     * An explicit callback set here wins over the Application fallback in getLoginCallback.
     */
    public void setLoginCallback(SSOCallback ssoCallback) {
        this.ssoCallback = ssoCallback;
    }

    /**
     * Falls back to the Application object when it implements SSOCallback; otherwise returns null.
     */
    protected SSOCallback getLoginCallback() {
        checkSingletonStarted();
        return ssoCallback != null ? ssoCallback : (applicationContext.getApplicationContext() instanceof SSOCallback ? (SSOCallback) applicationContext.getApplicationContext() : null);
    }

    /**
     * True as soon as one known package other than this app is installed; removing from the key
     * set only changes the copy returned by getSSOPackages.
     */
    public boolean isAvailablePackageSSO() {
        Set<String> setPackages = getSSOPackages().keySet();
        setPackages.remove(applicationContext.getPackageName());
        for (String packageString : setPackages) {
            PackageManager manager = applicationContext.getPackageManager();
            try {
                manager.getPackageInfo(packageString, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (Exception e) {
                //ignore
            }
        }
        return false;
    }

    /**
     * The callback is dropped at zero or below: a count of 1 falls to 0 and drops it, while 2
     * falls to 1 and keeps it.
     */
    private void attemptCleanAuthenticationCallback() {
        if (authenticationCallbackInteractionsLeft.decrementAndGet() <= 0) {
            authenticationCallback = null;
        }

    }
}
