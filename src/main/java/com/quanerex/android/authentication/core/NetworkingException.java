/*
 * Unchecked wrapper that keeps the wrapped exception in its own field instead of as the standard
 * cause. getCause() therefore stays null unless initCause is called.
 */
package com.quanerex.android.authentication.core;

public class NetworkingException extends RuntimeException {

    private Exception causeException;

    public NetworkingException(Exception exception) {
        causeException = exception;
    }

    public Exception getCauseException() {
        return causeException;
    }
}
