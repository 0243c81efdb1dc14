/*
 * Decides whether the year-end dialog should appear. Two conditions must hold: the current time
 * falls inside a fixed window, and PrefKeys.SHOW_YEAR_END is still true. The flag defaults to true
 * and YearEndAty clears it.
 */
package com.welriza.app.activity.user.year_end;

import android.content.Context;

import com.welriza.app.activity.App;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.dialog.YearEndDialog;

import java.util.Calendar;

import prefs.PrefKeys;

public class YearEndHelper {

    /**
     * The time check runs first, so outside the window the preference is never read.
     */
    public static void showYearEndDialog(Context activityContext) {
        if (!isInYearEndPeriod()) {
            return;
        }
        boolean showYearEnd = PreferenceUtil.getBoolean2(activityContext, PrefKeys.SHOW_YEAR_END, true);
        if (showYearEnd) {
            new YearEndDialog(activityContext).show();
        }
    }

    // 非正式版与正式版的活动开始时间不同
    public static boolean isInYearEndPeriod() {
        // Release and non-release builds share the same end time, but the non-release window
        // starts earlier in the day.
        if (!App.getInstance().isReleaseBuild()) {
            long currentT = System.currentTimeMillis() / 1000;
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based. set() leaves the millisecond field taken from
            // getInstance, and dividing by 1000 drops it. Times use the device's default time
            // zone, and both bounds are inclusive whole seconds.
            calendar.set(2019, 11, 24, 12, 0, 0);
            long start = calendar.getTimeInMillis() / 1000;
            calendar.set(2020, 0, 7, 3, 0, 0);
            long end = calendar.getTimeInMillis() / 1000;
            if (currentT >= start && currentT <= end) {
                return true;
            }
        } else {
            long currentT = System.currentTimeMillis() / 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.set(2019, 11, 24, 19, 0, 0);
            long start = calendar.getTimeInMillis() / 1000;
            calendar.set(2020, 0, 7, 3, 0, 0);
            long end = calendar.getTimeInMillis() / 1000;
            if (currentT >= start && currentT <= end) {
                return true;
            }
        }
        return false;
    }
}
