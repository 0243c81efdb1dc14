/*
 * Adjusts an activity window's status bar: the icon shade through the light-status-bar system UI
 * flag on API 23 and later, and the bar's background color.
 */
package com.welriza.app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

public class StatusBarHelper {
    /**
     * Style 1: dark icons on a light status bar; style 0: light icons; any other value leaves the
     * status bar as it is.
     */
    public static void setStatusBarStyle(Activity activity, int style) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (style != 0 && style != 1)) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // The current flags are read and only the light-status-bar bit is changed, so other system
        // UI flags on the decor view are kept.
        int flags = decorView.getSystemUiVisibility();
        if (style == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static void apply(Activity activity, @ColorInt int color) {
        Window window = activity.getWindow();
        // Translucency is cleared and the window is told to draw system bar backgrounds; without
        // that, setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
