/*
 * Header hooks that do nothing: setCaseName ignores its input and both getters return null.
 */
package com.quanerex.api;

public class MockedRequestHeaders {

    public static void setCaseName(final String caseName) {
        //Intentionally empty
    }

    public static String getCaseId() {
        return null;
    }

    public static String isMobile() {
        return null;
    }
}
