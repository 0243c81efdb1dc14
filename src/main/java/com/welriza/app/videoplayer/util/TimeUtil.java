package com.welriza.app.videoplayer.util;

import java.util.Locale;

/**
 * Time text of the video player.
 */
public class TimeUtil {

    /**
     * Formats a position in milliseconds as mm:ss, or HH:mm:ss from one hour on; e.g. 75000 gives
     * "01:15".
     */
    public static String formatTime(long timeMs) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
