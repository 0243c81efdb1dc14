package com.welriza.app.util;

import android.os.SystemClock;

/**
 * Debounce for click handlers: a click within MIN_CLICK_INTERVAL of the last accepted one is
 * reported as fast.
 */
public class FastClickUtil {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
