/*
 * Build-time constants for a release build with debugging off: two service base URLs, the flavor,
 * the package name, and the version code and name.
 */
package com.welriza.app;

public final class AppConfig {
    public static final String API_BASE_URL = "https://api.learning.example/";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "charil";
    public static final String LIBRARY_PACKAGE_NAME = "com.welriza.app";
    public static final String PASSPORT_URL = "https://passport.learning.example/";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "1.10.0";
}
