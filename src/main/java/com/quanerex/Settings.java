/*
 * Compile-time constants for logging, error keys, API endpoints and feature switches.
 */
package com.quanerex;

public class Settings {
    public static class Log {
        /**
         * Follows BuildConfig.DEBUG, which is false here, so MainApplication starts crash
         * reporting.
         */
        public static final boolean SHOULD_LOG_OUTPUT = BuildConfig.DEBUG;
    }

    public static class Error {
        public static final String GENERIC_SERVER_ERROR = "internal_server_error";
    }

    public static class API {
        public static final String CLASSFIEDS_MOBILE_BASE_URL = "https://classifieds-mobile.quanerex.com";
        public static final String BASE_URL = "https://api.quanerex.com";
        /**
         * Built from the classifieds mobile base with the /core path appended.
         */
        public static final String MOBILE_BASE_URL = CLASSFIEDS_MOBILE_BASE_URL + "/core";
        public static final String MERCADOPAGO_BASE_URL = "https://pagamento.mercadopago.com";
    }

    public static class Feature {
        public static final boolean USE_REGISTRATION_TEST_USER = false;
    }
}
