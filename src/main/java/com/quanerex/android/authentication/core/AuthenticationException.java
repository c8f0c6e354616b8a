/*
 * Unchecked exception carrying the credentials validation result, a status code and the underlying
 * exception of a failed authentication.
 */
package com.quanerex.android.authentication.core;

public class AuthenticationException extends RuntimeException {

    private String credentialsValidationResult;

    private int statusCode;

    private Exception causeException;

    /**
     * The cause is kept in its own field and not passed to RuntimeException, so getCause() and
     * getMessage() return null; callers read getCauseException instead.
     */
    public AuthenticationException(String credentialsValidationResult, int statusCode, Exception causeException) {
        this.credentialsValidationResult = credentialsValidationResult;
        this.statusCode = statusCode;
        this.causeException = causeException;
    }

    public String getCredentialsValidationResult() {
        return credentialsValidationResult;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Exception getCauseException() {
        return causeException;
    }
}
