// Stand-in for the hidden platform interface com.android.internal.util.Predicate, gone from newer Android.
package com.android.internal.util;

/**
 * A test on one value.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
