package com.quanerex.android.authentication.core;

/**
 * It serves as a way to encapsulate different types of Enums used on the project.
 *
 */
public class Enums {

    /**
     * Types of fixed ids which are used in order to identify diverse information.
     */
    public enum IDType {

        /**
         * Represents the user id.
         */
        USER_ID,

        /**
         * Represents the id of the device profile.
         */
        DEVICE_PROFILE_ID,

        /**
         * Reprents the id of the client.
         */
        CLIENT_ID,

        /**
         * Represents the client secret.
         */
        CLIENT_SECRET,

        /**
         * Represents the id of the site.
         */
        SITE_ID,

        /**
         * Represents the form session unique user id.
         */
        FSUUID,

        /**
         * Represents the form session unique user id to update outdated fingerprint versions.
         */
        FSUUID_UPGRADE;
    }

    /**
     * Types of personal info of the user.
     */
    public enum UserData {

        /**
         * Represents the nickname of the user
         */
        NICKNAME,

        /**
         * Represents the first name of the user
         */
        FIRSTNAME,

        /**
         * Represents the last name of the user
         */
        LASTNAME,

        /**
         * Represents the email of the user
         */
        EMAIL
    }

    /**
     * Types of possible tokens used to authenticate an user or an app in this application.
     */
    public enum TokenType {

        /**
         * Represents a user access token, which is used to authenticate an user.
         */
        ACCESS_TOKEN
    }


    /**
     * Constants to identify the scopes in next flows
     */
    public enum Scopes {

        /**
         * Represents the operator scopes given by the server.
         */
        OPERATOR_SCOPES
    }

    /**
     * The enumerator that identifies the envelope collection given by the server.
     */
    public enum TokenEnvelopes {

        /**
         * Represents the SSO token envelope given by the server.
         */
        ACCESS_TOKEN_ENVELOPES

    }

    /**
     * Possible causes of failures that happen in SDK authentication process.
     */
    public enum FailureCause {

        /**
         * No credentials were provided.
         */
        EMPTY_CREDENTIALS,

        /**
         * The nickname is not associated to an existing user's account.
         */
        USER_NOT_FOUND,

        /**
         * The associated nickname did not accept the provided pass.
         */
        INVALID_PWD,

        /**
         * The user has exceeded the maximum attempts to login to the account.
         */
        ATTEMPTS_EXCEEDED,

        /**
         * Networking error, could be slow connection or loss of connection.
         */
        CONNECTION_ERROR,

        /**
         * It indicates that the process of authentication was cancelled by the user.
         */
        CANCELED,

        /**
         * Unknown error.
         */
        UNKNOWN_ERROR,

        /**
         * Failure caused by the response code from the server which indicates RBA High Risk.
         */
        RBA_HIGH_RISK,

        /**
         * Failure happened when the RBA challenge was closed.
         */
        RBA_HIGH_RISK_CLOSED,

        /**
         * Failure happened when the RBA challenge ended with an error.
         */
        RBA_HIGH_RISK_ERROR,

        /**
         * The operator is not supported.
         */
        OPERATOR_NOT_SUPPORTED,

        /**
         * The given social token is rejected by the service.
         */
        INVALID_SOCIAL_TOKEN,

        /**
         * The given one time password is rejected by the service.
         */
        INVALID_ONE_TIME_PASSWORD;
    }

    /**
     * This class only holds the nested enums. For a 400 response,
     * AuthenticationService.parseInvalidGrantError maps each Errors.Authentication string to the
     * FailureCause constant of the same name. A new server error needs both a constant here and a
     * branch there, or it surfaces as UNKNOWN_ERROR. A 406 becomes RBA_HIGH_RISK. An IOException
     * becomes CONNECTION_ERROR.
     */
    private Enums() {

    }

    /**
     * The possible request results that happen in a specific flow.
     */
    enum RequestResult {

        /**
         * The server returned a success status for the access token.
         */
        ACCESS_TOKEN_SUCCESS,

        /**
         * The server returned a fail status for the access token.
         */
        ACCESS_TOKEN_FAIL,

        /**
         * The server returned a success status for the application token.
         */
        APPLICATION_TOKEN_SUCCESS,

        /**
         * The server returned a fail status for the application token.
         */
        APPLICATION_TOKEN_FAIL
    }
}
