package com.welriza.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helper class for managing Keyboard.
 */
public class KeyboardUtil {

    /**
     * Helper to hide keyboard.
     *
     * @param act The context of the activity.
     *
     */
    public static void hideKeyboard(Activity act) {
        // Uses the decor view's token, so it works whichever view has focus.
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0 /* flags */);
        }
    }

    /**
     * Helper to hide keyboard.
     *
     */
    public static void hideKeyboardFromView(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
         * Query whether the keyboard is currently shown.
         *
         * @param act The context of the activity.
         *
         * @return Return true if keyboard is shown.
         */
        public static boolean isKeyboardShown(Activity act) {
            // Example: a decor height of 2000 and a visible frame bottom of 1400 give a diff of
            // 600, which is at least 2000 / 4 = 500, so the keyboard counts as shown. A diff under
            // a quarter counts as hidden. A zero or negative diff, such as a height of 0 before
            // layout, gives false.
            int screenHeight = act.getWindow().getDecorView().getHeight();
            Rect rect = new Rect();
            act.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int diff = screenHeight - rect.bottom;
            boolean shown = false;

            if (diff > 0) {
                shown = diff >= screenHeight / 4;
            }

            return shown;
        }


    /**
     * Query whether the view is the active target of the input method.
     *
     * @param context The context of the activity.
     * @param view The view where the focus is set.
     *
     * @return Return true if the view is active for the input method.
     */
    public static boolean isKeyboardActive(Context context, View view) {
        // isActive(view) reports whether the view is the input method's target, not whether the
        // keyboard is visible.
        InputMethodManager m = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return m.isActive(view);
    }


    /**
         * Helper to show keyboard.
         *
         * @param act The context of the activity.
         *
         */
        public static void showKeyboard(View v, Context act) {
            InputMethodManager inputMgr = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMgr.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
}
