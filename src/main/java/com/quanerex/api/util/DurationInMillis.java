/*
 * Millisecond constants where each unit multiplies the previous one, so ONE_WEEK = 7·24·60·60·1000
 * = 604,800,000; ALWAYS_RETURNED and ALWAYS_EXPIRED are the special values 0 and -1.
 */
package com.quanerex.api.util;

/**
 * Durations in milliseconds.
 *
 */
public interface DurationInMillis {

    public static final long ALWAYS_RETURNED = 0;
    public static final long ALWAYS_EXPIRED = -1;
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_WEEK = 7 * ONE_DAY;

}
