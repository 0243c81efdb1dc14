package com.chad.library;

/**
 * These are compile-time constants, so javac inlines them; after an edit, dependents need
 * rebuilding.
 */
public final class a_2 {
    public static final String c = "release";
    public static final boolean a = false;
    public static final String b = "com.chad.library";
}
