/*
 * Null-tolerant helpers that set a view's padding or margins; each call does nothing when the view
 * is missing.
 */
package com.welriza.app.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Only views whose layout params carry margins are changed.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        // Writing the params back with setLayoutParams requests a new layout; changing the margins
        // alone would not get the view laid out again.
        view.setLayoutParams(params);
    }
}
