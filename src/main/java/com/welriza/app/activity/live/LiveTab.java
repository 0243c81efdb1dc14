/*
 * Common contract for live tab pages: refresh, reload and supply the root view.
 */
package com.welriza.app.activity.live;

import android.view.View;

public interface LiveTab {
    void refresh();

    void reload();

    View getView();
}
