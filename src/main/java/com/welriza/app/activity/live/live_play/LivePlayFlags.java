/*
 * Holds three mutable static boolean switches, all false until some other code sets them.
 */
package com.welriza.app.activity.live.live_play;

public class LivePlayFlags {

    public static boolean globalSwitch;
    public static boolean roomSwitch;
    public static boolean protonSwitch;
}
