package com.quanerex.android.authentication.core;

/**
 * Holds the error codes returned by the services in one place.
 *
 */
class Errors {

    private Errors() {
        // Class is not instantiable.
    }

    /**
     * Common errors
     */
    public static class Authentication {

        /**
         * Prevent to instantiate this class
         */
        private Authentication() {
            // Class is not instantiable.
        }

        /**
         * These are compared with equals against the server's credentials validation result, so
         * each must match the server text exactly, case included. A value with no branch in
         * parseInvalidGrantError maps to UNKNOWN_ERROR.
         */
        public static final String EMPTY_CREDENTIALS = "EMPTY_CREDENTIALS";
        public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
        public static final String INVALID_PWD = "INVALID_PWD";
        public static final String ATTEMPTS_EXCEEDED = "ATTEMPTS_EXCEEDED";
        public static final String OPERATOR_NOT_SUPPORTED = "OPERATOR_NOT_SUPPORTED";
        public static final String INVALID_SOCIAL_TOKEN = "INVALID_SOCIAL_TOKEN";
        public static final String INVALID_ONE_TIME_PASSWORD = "INVALID_ONE_TIME_PASSWORD";
    }
}
