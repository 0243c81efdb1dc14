package com.welriza.app.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own folders: on external storage when it is there, else in internal storage.
 */
public class StorageUtil2 {

    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
