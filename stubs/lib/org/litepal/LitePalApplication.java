/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (the library is not served here).
 * Only getContext() is called. The app never calls LitePal.initialize and its App does not extend
 * LitePalApplication, so the context is the app's Application: App.getInstance().
 */
package org.litepal;

import android.content.Context;

import com.welriza.app.activity.App;

public class LitePalApplication {

    public static Context getContext() {
        return App.getInstance();
    }
}
