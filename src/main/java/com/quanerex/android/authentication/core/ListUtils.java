package com.quanerex.android.authentication.core;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Loops among the given collections in order to perform the given action or operation.
 *
 */
public class ListUtils {

    private ListUtils() {
        // Class is not instantiable.
    }

    /**
     * Finds and returns the object specified with the given predicate.
     *
     * @param coll the collection to loop through
     * @param predicate the predicate object to use
     * @return the first object in the list found by the predicate, or null if not found
     */
    public static <T> T find(final List<T> coll, Predicate<T> predicate) {
        // A null list yields null, and so does a matching null element, so a null result does not
        // prove nothing matched. Elements are tested in list order, and the first match wins.
        if (coll != null) {
            for (T obj : coll) {
                if (predicate.apply(obj)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Finds and returns all the objects in the given list that match with the given predicate.
     *
     * @param coll the collection to loop through
     * @param predicate the predicate object to use
     * @return a List containing all the values which match the predicate
     */
    public static <T> List<T> findAll(final List<T> coll, Predicate<T> predicate) {
        // Always a new ArrayList, empty when the list is null or nothing matches. Callers can
        // modify it without touching the source.
        List<T> l = new ArrayList<>();
        if (coll != null) {
            for (T obj : coll) {
                if (predicate.apply(obj)) {
                    l.add(obj);
                }
            }
        }
        return l;
    }
}
