package com.welriza.app.activity.live.live_play;

/**
 * Static switches for the live-play screens, shared across the whole process.
 */
public class LivePlayFlags {

    public static boolean featureA;
    public static boolean featureB;
    public static boolean featureC;
}
