/*
 * Static logging front end over android.util.Log that drops any message below a configurable
 * minimum level. Each public method checks its level through shouldLog against a lazily created
 * singleton, derives a tag from the origin, and either passes the message through unchanged or
 * formats it with Formatter first.
 */
package com.quanerex.android.logging;

import java.util.Formatter;

public class Log {

    /**
     * Minimum level that gets written; defaults to INFO, so VERBOSE and DEBUG calls are dropped
     * until setLogLevel lowers it.
     */
    private LogLevel logLevel = LogLevel.INFO;


    // Begin Singleton.

    private static Log instance;


    private static Log getInstance() {
        if (instance == null) {
            instance = new Log();
        }
        return instance;
    }

    // End Singleton.

    public static void clearInstance() {
        // The next call recreates the holder with the INFO default, discarding any level set
        // earlier.
        instance = null;
    }

    /**
     * This function sets the log level that should be used.
     * The log level LogLevel.NONE disables all the logging.
     *
     * @param logLevel of the desired log.
     */
    public static void setLogLevel(LogLevel logLevel) {
        getInstance().logLevel = logLevel;
    }

    public static void e(Object origin, String msg) {
        if (shouldLog(LogLevel.ERROR)) {
            android.util.Log.e(getTag(origin), msg);
        }
    }

    public static void e(Object origin, String msg, Object... parameters) {
        if (shouldLog(LogLevel.ERROR)) {
            android.util.Log.e(getTag(origin), format(msg, parameters));
        }
    }

    public static void e(Object origin, String msg, Throwable throwable) {
        if (shouldLog(LogLevel.ERROR)) {
            android.util.Log.e(getTag(origin), msg, throwable);
        }
    }

    public static void w(Object origin, String msg) {
        if (shouldLog(LogLevel.WARNING)) {
            android.util.Log.w(getTag(origin), msg);
        }
    }

    public static void w(Object origin, String msg, Object... parameters) {
        if (shouldLog(LogLevel.WARNING)) {
            android.util.Log.w(getTag(origin), format(msg, parameters));
        }
    }

    public static void w(Object origin, String msg, Throwable throwable) {
        if (shouldLog(LogLevel.WARNING)) {
            android.util.Log.w(getTag(origin), msg, throwable);
        }
    }

    public static void i(Object origin, String msg) {
        // Unlike the single-message overloads of the other levels, this goes through format with
        // no arguments, so a percent sign in msg is read as a format specifier.
        i(origin, msg, new Object[]{});
    }

    public static void i(Object origin, String msg, Object... parameters) {
        if (shouldLog(LogLevel.INFO)) {
            android.util.Log.i(getTag(origin), format(msg, parameters));
        }
    }

    public static void i(Object origin, String msg, Throwable throwable) {
        if (shouldLog(LogLevel.INFO)) {
            android.util.Log.i(getTag(origin), msg, throwable);
        }
    }

    public static void d(Object origin, String msg) {
        if (shouldLog(LogLevel.DEBUG)) {
            android.util.Log.d(getTag(origin), msg);
        }
    }

    public static void d(Object origin, String msg, Object... args) {
        if (shouldLog(LogLevel.DEBUG)) {
            android.util.Log.d(getTag(origin), format(msg, args));
        }
    }

    public static void d(Object origin, String msg, Throwable throwable) {
        if (shouldLog(LogLevel.DEBUG)) {
            android.util.Log.d(getTag(origin), msg, throwable);
        }
    }

    public static void v(Object origin, String msg, Throwable throwable) {
        if (shouldLog(LogLevel.VERBOSE)) {
            android.util.Log.v(getTag(origin), msg, throwable);
        }
    }

    public static void v(Object origin, String msg) {
        if (shouldLog(LogLevel.VERBOSE)) {
            android.util.Log.v(getTag(origin), msg);
        }
    }

    public static void v(Object origin, String msg, Object... args) {
        if (shouldLog(LogLevel.VERBOSE)) {
            android.util.Log.v(getTag(origin), format(msg, args));
        }
    }

    private static String getTag(final Object origin) {
        // A String origin becomes the tag directly; any other object gives its simple class name,
        // and a null origin throws NullPointerException.
        return origin instanceof String ? origin.toString() :
                origin.getClass().getSimpleName();
    }

    private static boolean shouldLog(final LogLevel logLevel) {
        // Compares enum ordinals: with the level set to WARNING (3), a DEBUG call (1) is dropped
        // and ERROR (4) passes; NONE (5) exceeds every level a method logs at, so nothing is
        // written.
        return logLevel.ordinal() >= getInstance().logLevel.ordinal();
    }

    private static String format(final String message,
                                 final Object[] parameters) {
        // A fresh Formatter per call; a specifier that doesn't match its argument throws
        // IllegalFormatException.
        return new Formatter().format(message, parameters).toString();
    }

    public enum LogLevel {
        /**
         * shouldLog relies on this declaration order, from most verbose to fully silent.
         */
        VERBOSE, DEBUG, INFO, WARNING, ERROR, NONE
    }

}
