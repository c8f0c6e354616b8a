/*
 * Offers one static lookup for an activity class, which returns null.
 */
package com.quanerex.activities;

public class ActivityController {

    public static Class<?> getPhotoCenterActivity() {
        return null;
    }
}
