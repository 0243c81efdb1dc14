/*
 * Looks up a channel string for the running package through PackageManager, and uses the build
 * configuration's flavor when the manifest gives none.
 */
package com.welriza.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welriza.app.AppConfig;

public class ChannelUtils {
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * The channel named in the manifest's UMENG_CHANNEL meta-data, else the build flavor.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A meta-data value may be a number or boolean as well as text, so String.valueOf
            // turns whatever Bundle.get returns into a string instead of casting it.
            if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged and falls through to the flavor.
            e.printStackTrace();
        }
        return AppConfig.FLAVOR;
    }
}
