package com.chad.library;

/**
 * These are compile-time constants, so javac inlines them; after an edit, dependents need
 * rebuilding.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.chad.library";
}
