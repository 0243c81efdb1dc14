package com.welriza.app.util;

import android.view.View;
import android.widget.PopupWindow;

public class PopupUtil {

    /**
     * Shows the popup below the anchor, shifted by x, with the given height in pixels.
     */
    public static void showPopup(PopupWindow popup, View anchor, int x, int height) {
        popup.setHeight(height);
        popup.showAsDropDown(anchor, x, 0);
    }
}
