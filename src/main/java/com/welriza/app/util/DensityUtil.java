package com.welriza.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp/sp to pixel conversion from the display metrics. The forms without a Context use the
 * system resources.
 */
public class DensityUtil {

    public static int dp2px(float dpValue) {
        return dp2px(Resources.getSystem().getDisplayMetrics(), dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dp2px(context.getResources().getDisplayMetrics(), dpValue);
    }

    public static int sp2px(Context context, float spValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The given share of the screen height in pixels, e.g. 0.7f of 2000 px gives 1400.
     */
    public static int screenHeightRatio(Context context, float ratio) {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * ratio);
    }

    private static int dp2px(DisplayMetrics metrics, float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics));
    }
}
