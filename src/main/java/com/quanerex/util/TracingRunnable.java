package com.quanerex.util;

/**
 * Runnable that remembers where it was created. Code running it on another thread can give its
 * errors the creating thread's stack trace, which shows who asked for the work.
 */
public abstract class TracingRunnable implements Runnable {

    private final StackTraceElement[] mLastStackTrace = new Throwable().getStackTrace();

    /**
     * Returns the stack trace of the thread that created this runnable, taken at creation.
     */
    protected StackTraceElement[] getLastStackTrace() {
        return mLastStackTrace;
    }
}
