package com.quanerex.android.authentication.core;

import android.content.Context;

import com.quanerex.android.authentication.interfaces.AuthenticationServiceAppTokenInterface;
import com.quanerex.android.authentication.interfaces.AuthenticationServiceInterface;
import com.quanerex.android.authentication.interfaces.AuthenticationServiceSSOTokenInterface;
import com.quanerex.android.authentication.interfaces.NetworkingInterface;
import com.quanerex.android.authentication.interfaces.UpdateMobileDeviceProfileSessionInterface;
import com.quanerex.android.logging.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Provides access to the authentication service, which validate and generate tokens
 * for the user who wants login or the app who wants to initialize.
 *
 */
class AuthenticationService {

    /**
     * Used to identify the corresponding logs of this class.
     */
    private static final String TAG = "AuthenticationService";

    /**
     * App's context.
     */
    private Context applicationContext;

    /**
     * Authentication service listener
     */
    private AuthenticationServiceInterface authenticationServiceInterface;

    /**
     * Authentication service listener
     */
    private AuthenticationServiceSSOTokenInterface authenticationServiceSSOTokenInterface;

    /**
     * Authentication service listener
     */
    private AuthenticationServiceAppTokenInterface authenticationServiceAppTokenInterface;

    /**
     * Notified only by updateMobileDeviceProfileSession, which passes the device profile id on
     * success.
     */
    private UpdateMobileDeviceProfileSessionInterface updateMobileDeviceProfileSessionInterface;

    /**
     * Helper to save and retrieve items in sharedpreferences
     */
    private SaveMechanismHelper saveMechanismHelper;

    /**
     * Carries every request in this class; POST and PUT response bodies are read back with
     * SerializationUtils.
     */
    private NetworkingInterface networkingInterface;


    /**
     * Default constructor of {@link AuthenticationService}
     *
     * @param authenticationServiceAppTokenInterface
     * @param authenticationServiceInterface
     * @param context
     * @param networkingInterface
     * @param saveMechanismHelper
     */
    public AuthenticationService(final AuthenticationServiceInterface authenticationServiceInterface,
                                 final AuthenticationServiceAppTokenInterface authenticationServiceAppTokenInterface,
                                 final AuthenticationServiceSSOTokenInterface authenticationServiceSSOTokenInterface,
                                 final UpdateMobileDeviceProfileSessionInterface updateMobileDeviceProfileSessionInterface,
                                 final Context context,
                                 final NetworkingInterface networkingInterface,
                                 final SaveMechanismHelper saveMechanismHelper) {
        // Every dependency is required. A null in any of the seven arguments fails construction
        // before any field is assigned, so later methods use the fields without checks. Callers
        // must catch IllegalStateException, not IllegalArgumentException.
        if (authenticationServiceInterface == null ||
                authenticationServiceAppTokenInterface == null ||
                updateMobileDeviceProfileSessionInterface == null ||
                context == null ||
                networkingInterface == null ||
                saveMechanismHelper == null ||
                authenticationServiceSSOTokenInterface == null) {
            throw new IllegalStateException("all parameters of the constructor must not be null");
        }

        this.authenticationServiceInterface = authenticationServiceInterface;
        this.authenticationServiceAppTokenInterface = authenticationServiceAppTokenInterface;
        this.authenticationServiceSSOTokenInterface = authenticationServiceSSOTokenInterface;
        this.updateMobileDeviceProfileSessionInterface = updateMobileDeviceProfileSessionInterface;
        this.applicationContext = context;
        this.networkingInterface = networkingInterface;
        this.saveMechanismHelper = saveMechanismHelper;
    }

    /**
     * Creates the authentication object which will be sent to the server.
     *
     * @param grantType The grant type of this request.
     * @param nickname  The nickname of the user.
     * @param password  The password of the account of the user.
     * @return The {@link Authentication} object with is calculated from the given parameters.
     */
    private Authentication getRequestParams(final String grantType, final String nickname, final String password) {
        return new Authentication(
                grantType,
                nickname,
                password,
                this.applicationContext,
                this.saveMechanismHelper);
    }

    /**
     * Social-login variant: the social token and network type take the place of the password.
     */
    private Authentication getRequestParams(final String grantType, final String nickname, final String socialToken, final String socialNetworkType) {
        return new Authentication(
                grantType,
                nickname,
                socialToken,
                socialNetworkType,
                this.applicationContext,
                this.saveMechanismHelper);
    }

    private ApplicationToken getRequestParams() {
        // Argument order matters: the client secret goes first and the client id second. Both are
        // read from saveMechanismHelper on every call.
        return new ApplicationToken(this.saveMechanismHelper.retrieveClientSecret(), this.saveMechanismHelper.retrieveClientId());
    }

    /**
     * Request the service to return the access tokens calculated with the given nickname and
     * password.
     *
     * @param nickname The nickname of the user.
     * @param password The password associated with to the nickname.
     */
    void requestTokens(final String nickname, final String password) {
        Log.d(TAG, "Requesting TOKENS using USER and PASSWORD.");

        final Authentication requestParams = getRequestParams("password", nickname, password);

        // Nickname and password are passed on so the success callback receives them. Failure
        // callbacks never get them.
        executeRequest(AuthenticationManager.getInstance().getBaseUrl(), requestParams, nickname, password);
    }


    /**
     * One-time-password login: the pass code is the only credential, so the success callback gets
     * a null nickname and password.
     */
    void requestToken(final String passCode) {
        Log.d(TAG, "Requesting TOKENS using ONE-TIME-PASSWORD.");

        final Authentication requestParams = new Authentication(
                "one_time_password",
                passCode,
                this.applicationContext,
                this.saveMechanismHelper);

        executeRequest(AuthenticationManager.getInstance().getBaseUrl(), requestParams);
    }

    /**
     * Request the service to return the access tokens calculated with the given nickname and
     * socialToken.
     *
     * @param nickname     The nickname of the user.
     * @param socialToken  The socialToken of socialNetworkType.
     * @param socialNetworkType The socialNetworkType of Social provider.
     */
    void requestTokensWithToken(final String nickname, final String socialToken, final String socialNetworkType) {
        Log.d(TAG, "Requesting TOKENS using USER and TOKEN.");

        // "token" is the grant type for social-network logins, as opposed to "password" and
        // "one_time_password".
        final Authentication requestParams = getRequestParams("token", nickname, socialToken, socialNetworkType);

        // Uses the two-argument executeRequest, so the success callback receives a null nickname
        // and password.
        executeRequest(AuthenticationManager.getInstance().getBaseUrl(), requestParams);
    }

    /**
     * Request the service to return the access tokens calculated with the given nickname and
     * socialToken, in a synchronous way.
     *
     * @param nickname     The nickname of the user.
     * @param socialToken  The socialToken of socialNetworkType.
     * @param socialNetworkType The socialNetworkType of Social provider.
     */
    String requestTokensWithTokenSync(final String nickname, final String socialToken, final String socialNetworkType) throws AuthenticationException {
        // Blocking variant. The access token is returned or an AuthenticationException is thrown.
        // The same success or failure callbacks on authenticationServiceInterface still fire, as
        // in requestTokensWithToken.
        try {
            byte[] requestParamsByteArray = SerializationUtils.serialize(getRequestParams("token", nickname, socialToken, socialNetworkType));

            NetworkingResponse networkingResponse = networkingInterface.post(
                    AuthenticationManager.getInstance().getBaseUrl(),
                    requestParamsByteArray);

            // The body is deserialized before the status is checked because the error path also
            // needs its credentials validation result and transaction.
            Authentication authenticationResponse = (Authentication) SerializationUtils.deserialize(networkingResponse.getResponseBody(), Authentication.class);

            if (networkingResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                validateRequestTokenFailure(networkingResponse, authenticationResponse);
                // A non-200 status carries the server's validation result and status code. The
                // failure callback has already run at this point.
                throw new AuthenticationException(authenticationResponse.getCredentialsValidationResult(), networkingResponse.getStatusCode(), null);
            }
            validateRequestTokensSuccess(authenticationResponse);
            return authenticationResponse.getAccessToken();

        } catch (NetworkingException networkingException) {
            validateRequestTokenFailure(networkingException.getCauseException());
            // Transport failures carry a null validation result and status 0, meaning no HTTP
            // status was received.
            throw new AuthenticationException(null, 0, networkingException.getCauseException());
        } catch (AuthenticationException exception) {
            // Rethrown as-is so the generic catch below neither wraps it nor fires the failure
            // callback a second time.
            throw exception;
        } catch (Exception exception) {
            exception.printStackTrace();
            validateRequestTokenFailure(exception);
            // Anything else, such as a body that does not deserialize to Authentication, also
            // reaches the failure callback first. Only an IOException maps to CONNECTION_ERROR.
            throw new AuthenticationException(null, 0, exception);
        }
    }

    /**
     * Request the service to return the access tokens calculated with the given nickname and
     * password.
     *
     * @param nickname The nickname of the user.
     * @param password The password associated with to the nickname.
     */
    String requestTokensSync(final String nickname, final String password) throws AuthenticationException {
        try {
            byte[] requestParamsByteArray = SerializationUtils.serialize(getRequestParams("password", nickname, password));

            NetworkingResponse networkingResponse = networkingInterface.post(
                    AuthenticationManager.getInstance().getBaseUrl(),
                    requestParamsByteArray);

            Authentication authenticationResponse = (Authentication) SerializationUtils.deserialize(networkingResponse.getResponseBody(), Authentication.class);

            if (networkingResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                validateRequestTokenFailure(networkingResponse, authenticationResponse);
                throw new AuthenticationException(authenticationResponse.getCredentialsValidationResult(), networkingResponse.getStatusCode(), null);
            }
            // Unlike the social-token variant, nickname and password reach the success callback.
            validateRequestTokensSuccess(authenticationResponse, nickname, password);
            return authenticationResponse.getAccessToken();

        } catch (NetworkingException networkingException) {
            validateRequestTokenFailure(networkingException.getCauseException());
            throw new AuthenticationException(null, 0, networkingException.getCauseException());
        } catch (AuthenticationException exception) {
            throw exception;
        } catch (Exception exception) {
            exception.printStackTrace();
            validateRequestTokenFailure(exception);
            throw new AuthenticationException(null, 0, exception);
        }
    }

    void requestSSOTokens() throws AuthenticationException {
        try {
            // The body is a serialized empty string; the stored access token travels as a query
            // parameter instead.
            final byte[] requestParamsByteArray = SerializationUtils.serialize("");
            NetworkingResponse networkingResponse = networkingInterface.post(
                    AuthenticationManager.getInstance().getBaseSSOTokensUrl()
                            + "?access_token=" + this.saveMechanismHelper.retrieveAccessToken(),
                    requestParamsByteArray);

            Authentication authenticationResponse = (Authentication) SerializationUtils.deserialize(networkingResponse.getResponseBody(), Authentication.class);

            // Any non-200 status gives a failure callback with no cause, and the body is not
            // inspected.
            if (networkingResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                validateRequestAccessTokenEnvelopeFailure();
            } else {
                validateRequestAccessTokenEnvelopeSuccess(authenticationResponse.getAccessTokenEnvelopes());
            }
        } catch (Exception exception) {
            // Every failure, including a thrown exception, ends in validateSSOTokensFailure rather
            // than propagating to the caller.
            Log.e(TAG, "Error on requestSSOTokens", exception);
            validateRequestAccessTokenEnvelopeFailure();
        }
    }

    /**
     * Closes an already started SDK transaction
     */
    void closeTransaction(Authentication authentication) {
        Log.d(TAG, "Closing transaction.");

        // Posts the given transaction to the transaction URL. A 200 reports through
        // onAuthenticationServiceSuccess with a null nickname and password.
        executeRequest(AuthenticationManager.getInstance().getTransactionUrl(), authentication);
    }

    /**
     * Uses a networking interface to send the POST request to the authentication service and
     * validates the response of this service.
     *
     * @param url         The url of the service which the POST request will be sent to.
     * @param requestParams The parameters of the request.
     */
    private void executeRequest(final String url, final Authentication requestParams) {
        // Null nickname and password are what callers without credentials (one-time password,
        // social token, closing a transaction) hand to the success callback.
        executeRequest(url, requestParams, null, null);
    }

    /**
     * Uses a networking interface to send the POST request to the authentication service and
     * validates the response of this service.
     *
     * @param url         The url of the service which the POST request will be sent to.
     * @param requestParams The parameters of the request.
     * @param nickname    The nickname used to request tokens.
     * @param password    The password used to request tokens.
     */
    private void executeRequest(final String url, final Authentication requestParams, final String nickname, final String password) {
        // Results go to authenticationServiceInterface instead of the caller. This includes
        // serialization errors, deserialization errors and non-200 statuses.
        try {
            final byte[] requestParamsByteArray = SerializationUtils.serialize(requestParams);

            NetworkingResponse networkingResponse = networkingInterface.post(url, requestParamsByteArray);

            Authentication authenticationResponse = (Authentication) SerializationUtils.deserialize(networkingResponse.getResponseBody(), Authentication.class);

            if (networkingResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                validateRequestTokenFailure(networkingResponse, authenticationResponse);
            } else {
                validateRequestTokensSuccess(authenticationResponse, nickname, password);
            }
        } catch (NetworkingException networkingException) {
            validateRequestTokenFailure(networkingException.getCauseException());
        } catch (Exception exception) {
            exception.printStackTrace();
            validateRequestTokenFailure(exception);
        }
    }

    /**
     * Uses a networking interface to send the POST request to the authentication service to
     * retrieve application token and validates the response of this service.
     */
    void requestApplicationToken() {
        Log.d(TAG, "Requesting application token.");

        try {
            final byte[] requestParamsByteArray = SerializationUtils.serialize(getRequestParams());

            NetworkingResponse networkingResponse = networkingInterface.post(AuthenticationManager.getInstance().getAppTokenUrl(), requestParamsByteArray);
            ApplicationToken applicationTokenResponse = (ApplicationToken) SerializationUtils.deserialize(networkingResponse.getResponseBody(), ApplicationToken.class);

            if (networkingResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                // No service message is passed. A 406 yields RBA_HIGH_RISK, and a 400 or any other
                // status yields UNKNOWN_ERROR.
                validateApplicationTokenFailure(parseFailureCause(networkingResponse, null));
            } else {
                validateApplicationTokenSuccess(applicationTokenResponse);
            }
        } catch (NetworkingException networkingException) {
            validateApplicationTokenFailure(parseException(networkingException));
        } catch (Exception exception) {
            exception.printStackTrace();
            validateApplicationTokenFailure(parseException(exception));
        }
    }

    void updateMobileDeviceProfileSession(final String accessToken) {
        Log.d(TAG, "Updating mobile device profile session");

        try {
            final byte[] requestParamsByteArray = SerializationUtils.serialize(
                    new MobileDeviceProfileSessionUpdate(this.applicationContext, this.saveMechanismHelper));
            // Sent as PUT to the base URL, with the access token as a query parameter.
            final String url = AuthenticationManager.getInstance().getBaseUrl() +  "?access_token=" + accessToken;
            final NetworkingResponse networkingResponse = networkingInterface.put(url, requestParamsByteArray);

            // The body is deserialized only on a 200; on any other status it is ignored.
            if (networkingResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                updateMobileDeviceProfileSessionInterface.onFailureUpdateMobileDeviceProfileSession();
            } else {
                MobileDeviceProfileSessionUpdate mobileDeviceProfileSessionUpdate = (MobileDeviceProfileSessionUpdate) SerializationUtils.deserialize(
                        networkingResponse.getResponseBody(), MobileDeviceProfileSessionUpdate.class);

                updateMobileDeviceProfileSessionInterface.onSuccessUpdateMobileDeviceProfileSession(mobileDeviceProfileSessionUpdate.getDeviceProfileId());
            }
        } catch (Exception exception) {
            // Serialization, network and parsing errors all end in the same failure callback,
            // which carries no cause.
            updateMobileDeviceProfileSessionInterface.onFailureUpdateMobileDeviceProfileSession();
        }

    }

    /**
     * Uses a networking interface to send the DELETE request to the base service url.
     *
     * @param accessToken The access token of the current user.
     */
    void deleteAccessToken(final String accessToken) {
        Log.d(TAG, "Deleting access token");

        // Best-effort: the response is not examined and any exception is discarded, so the caller
        // gets no signal whether the delete succeeded.
        try {
            final String url = AuthenticationManager.getInstance().getBaseUrl() + "?access_token=" + accessToken;
            networkingInterface.delete(url);
        } catch (Exception exception) {
            // Just do nothing here
        }
    }

    /**
     * Called when the authentication service returns a positive result with the needed tokens.
     *
     * @param authenticationResponse The authentication object with the result of the service.
     * @param nickname               The nickname used to request tokens.
     * @param password               The password used to request tokens.
     */
    private void validateRequestTokensSuccess(final Authentication authenticationResponse, final String nickname, final String password) {
        Log.d(TAG, "on success tokens request.");
        authenticationServiceInterface.onAuthenticationServiceSuccess(authenticationResponse,
                nickname,
                password);
    }

    /**
     * Called when the authentication service returns a positive result with the needed tokens.
     *
     * @param authenticationResponse The authentication object with the result of the service.
     */
    private void validateRequestTokensSuccess(final Authentication authenticationResponse) {
        // Used by the social-token sync path, where no nickname or password is handed on.
        Log.d(TAG, "on success tokens request.");
        authenticationServiceInterface.onAuthenticationServiceSuccess(authenticationResponse,
                null,
                null);
    }

    /**
     * Called when the authentication service returns a negative result with some error.
     *
     * @param networkingResponse     The networking response object produced by the request call.
     * @param authenticationResponse The authentication response object.
     */

    private void validateRequestTokenFailure(final NetworkingResponse networkingResponse, final Authentication authenticationResponse) {
        // authenticationResponse must be non-null here. Its validation result feeds the failure
        // cause, and its transaction is forwarded to the listener.
        Log.d(TAG, "OnFailure Tokens request. "
                + "credentials_validation_result: "
                + authenticationResponse.getCredentialsValidationResult()
                + ". status code: "
                + networkingResponse.getStatusCode());
        authenticationServiceInterface.onAuthenticationServiceFailure(parseFailureCause(networkingResponse, authenticationResponse.getCredentialsValidationResult()), authenticationResponse.getAuthenticationTransaction());
    }

    /**
     * Called when the authentication service returns a negative result with some error.
     *
     * @param exception The type of error.
     */
    private void validateRequestTokenFailure(final Exception exception) {
        Log.d(TAG, "OnFailure Tokens request. "
                + "With error: "
                + exception.getMessage());
        // With no response there is no transaction to forward, so null is passed.
        authenticationServiceInterface.onAuthenticationServiceFailure(parseException(exception), null);
    }

    /**
     * Parses the return results to find the cause of the service failure.
     *
     * @param networkingResponse The networking response holding the status code returned by the service.
     * @param serviceMessage     This message express what is the cause of the failure.
     * @return The cause of the failure.
     */
    private Enums.FailureCause parseFailureCause(final NetworkingResponse networkingResponse, final String serviceMessage) {
        // Example: a 400 with "INVALID_PWD" gives INVALID_PWD, and a 406 gives RBA_HIGH_RISK
        // whatever the message. A 401 or 500 gives UNKNOWN_ERROR.
        Enums.FailureCause failureCause = Enums.FailureCause.UNKNOWN_ERROR;
        if (networkingResponse.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            failureCause = parseInvalidGrantError(serviceMessage);
        } else if (networkingResponse.getStatusCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            failureCause = Enums.FailureCause.RBA_HIGH_RISK;
        }
        return failureCause;
    }

    /**
     * Parses the return results to find the cause of the exception.
     *
     * @param exception is a particular problem caused by the SDK.
     * @return The cause of the failure.
     */
    private Enums.FailureCause parseException(final Exception exception) {
        Enums.FailureCause failureCause = Enums.FailureCause.UNKNOWN_ERROR;
        // Subclasses of IOException count as well. Every other exception, including runtime
        // errors, stays UNKNOWN_ERROR.
        if (exception instanceof IOException) {
            failureCause = Enums.FailureCause.CONNECTION_ERROR;
        }
        return failureCause;
    }

    /**
     * Parses the return results to find the cause of the bad grant.
     *
     * @param httpError The name of the returned error.
     * @return The cause of the bad grant.
     */
    private Enums.FailureCause parseInvalidGrantError(final String httpError) {
        Log.d(TAG, "OnFailure by bad Tokens request.");
        Enums.FailureCause result;
        // The constants are on the left, so a null message falls through to UNKNOWN_ERROR.
        // Matching is exact and case-sensitive.
        if (Errors.Authentication.EMPTY_CREDENTIALS.equals(httpError)) {
            result = Enums.FailureCause.EMPTY_CREDENTIALS;
        } else if (Errors.Authentication.USER_NOT_FOUND.equals(httpError)) {
            result = Enums.FailureCause.USER_NOT_FOUND;
        } else if (Errors.Authentication.INVALID_PWD.equals(httpError)) {
            result = Enums.FailureCause.INVALID_PWD;
        } else if (Errors.Authentication.ATTEMPTS_EXCEEDED.equals(httpError)) {
            result = Enums.FailureCause.ATTEMPTS_EXCEEDED;
        } else if (Errors.Authentication.OPERATOR_NOT_SUPPORTED.equals(httpError)) {
            result = Enums.FailureCause.OPERATOR_NOT_SUPPORTED;
        } else if (Errors.Authentication.INVALID_SOCIAL_TOKEN.equals(httpError)) {
            result = Enums.FailureCause.INVALID_SOCIAL_TOKEN;
        } else if (Errors.Authentication.INVALID_ONE_TIME_PASSWORD.equals(httpError)) {
            result = Enums.FailureCause.INVALID_ONE_TIME_PASSWORD;
        } else {
            result = Enums.FailureCause.UNKNOWN_ERROR;
        }
        return result;
    }

    /**
     * Called when the authentication service returns a positive result with the application token.
     *
     * @param applicationTokenResponse The application token with the result of the service.
     */
    private void validateApplicationTokenSuccess(final ApplicationToken applicationTokenResponse) {
        Log.d(TAG, "OnSuccess Application Token request.");
        authenticationServiceAppTokenInterface.validateApplicationTokensSuccess(applicationTokenResponse);
    }

    /**
     * Called when the authentication service returns a negative result.
     *
     * @param failureCause The possible cause of the authentication failure.
     */
    private void validateApplicationTokenFailure(final Enums.FailureCause failureCause) {
        Log.d(TAG, "OnFailure Application Token request.");
        authenticationServiceAppTokenInterface.validateApplicationTokenFailure(failureCause);
    }

    /**
     * Called when the SSO authentication service returns a positive result with the needed accessTokenEnvelope.
     *
     * @param accessTokenEnvelope The authentication object with the result of the service.
     */
    private void validateRequestAccessTokenEnvelopeSuccess(final List<AccessTokenEnvelope> accessTokenEnvelope) {
        Log.d(TAG, "OnSuccess SSO Token request.");
        authenticationServiceSSOTokenInterface.validateSSOTokensSuccess(accessTokenEnvelope);
    }

    /**
     * Called when the SSO authentication service returns a negative result with some error.
     */
    private void validateRequestAccessTokenEnvelopeFailure() {
        Log.d(TAG, "OnFailure SSO Token request.");
        authenticationServiceSSOTokenInterface.validateSSOTokensFailure();
    }
}
