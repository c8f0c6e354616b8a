package com.quanerex;

public final class Manifest
{
    /**
     * The permission name is prefixed with the application id, com.autoplaza.
     */
    public static final class permission
    {
        /**
         * Allows the application to receive C2D messages.
         */
        public static final String C2D_MESSAGE = "com.autoplaza.permission.C2D_MESSAGE";
    }
}
