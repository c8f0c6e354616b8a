package com.quanerex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.autoplaza";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "autoplaza";
    public final static int VERSION_CODE = 16;
    public final static String VERSION_NAME = "2.0.0";
}
