/*
 * Wraps android.util.Log behind one global switch: each level method logs only while enabled is
 * true, using either the given tag or the fixed welriza-log tag.
 */
package com.welriza.app.util;

import android.util.Log;

public class LogUtil {

    /**
     * Public and mutable, so any caller can silence all four levels at runtime; it starts true.
     */
    public static boolean enabled = true;

    private static final String LOG_TAG = "welriza-log";

    /**
     * Throws so that even reflective construction fails; the class offers only static methods.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
            Log.v(LOG_TAG, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

}
