package com.welriza.app.videoplayer.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window helpers of the video player's fullscreen switch.
 */
public class ScreenUtil {

    /**
     * Shows or hides the status bar by the window's fullscreen flag.
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The current orientation as Configuration.ORIENTATION_PORTRAIT (1) or
     * Configuration.ORIENTATION_LANDSCAPE (2).
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}
