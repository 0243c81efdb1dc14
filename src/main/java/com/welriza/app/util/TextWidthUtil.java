package com.welriza.app.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public class TextWidthUtil {

    /**
     * Width in pixels of the text drawn at the given size in sp.
     */
    public static float measureTextWidth(Context context, String text, int sp) {
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
        return paint.measureText(text == null ? "" : text);
    }
}
