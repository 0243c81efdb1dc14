/*
 * Reads app and device identifiers. The version name and code come from this package's PackageInfo
 * and fall back to the build constants in AppConfig when the lookup fails. The device id comes
 * from the ANDROID_ID secure setting.
 */
package com.welriza.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.welriza.app.AppConfig;

public class AppUtil {

    /**
     * The installed version name; the build's own when the package manager cannot tell.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : AppConfig.VERSION_NAME;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The AppConfig value is used only when the package lookup fails. A package that is found
        // always supplies its own code.
        return info != null ? info.versionCode : AppConfig.VERSION_CODE;
    }

    /**
     * ANDROID_ID, which needs no permission; "" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Looks up the app's own package name. NameNotFoundException is printed and turned into null,
     * which both version getters treat as the signal to fall back.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
