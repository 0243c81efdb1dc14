/*
 * Builds the app's storage directory paths under internal storage and, when StorageUtil reports it
 * present, external storage, creating each directory if it does not exist. Resource and
 * live-playback lookups return an array with the internal path first and the external path second
 * when available. The video directory is a single location chosen by a stored preference, and
 * getVideoPath appends a per-resource file name to it. createDir only logs whether mkdirs
 * succeeded, so a returned path may point to a directory that could not be created.
 */
package com.welriza.app.function.download;

import android.content.Context;
import android.util.Log;

import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.StorageUtil;
import prefs.PrefKeys;

import java.io.File;

/**
 * 文件目录
 *
 */
public class StorageDirs {

    private static final String TAG = "ZXFileUtil";


    /**
     * 获取资源目录。返回，内部、外部存储下的路径。
     */
    public static String[] getResourceDirs(Context context) {
        StorageUtil storageUtil = new StorageUtil(context);
        boolean hasExternalStorage = storageUtil.hasExternalStorage();

        // Internal resources live under "/zhixin/resource" below the internal root.
        File dirInternalFile = new File(storageUtil.getInternalPath() + "/zhixin/resource");
        if (!dirInternalFile.exists())
            createDir(dirInternalFile);

        if (hasExternalStorage) {
            File dirExternalFile = new File(storageUtil.getExternalPath() + "/Android/data/" + context.getPackageName()
                    + "/zhixin/resource");
            if (!dirExternalFile.exists())
                createDir(dirExternalFile);
            // Length is 2 with external storage (index 0 internal, 1 external) and 1 without it.
            return new String[]{dirInternalFile.getAbsolutePath(), dirExternalFile.getAbsolutePath()};
        } else {
            return new String[]{dirInternalFile.getAbsolutePath()};
        }

    }


    /**
     * 获取视频目录.
     */
    public static String getVideoDir(Context context) {
        // An unset preference reads as 0, which selects internal storage.
        int videoSms = PreferenceUtil.getInt(context, PrefKeys.VIDEO_STORAGE_LOCATION, 0);
        StorageUtil storageUtil = new StorageUtil(context);
        File dirFile;
        // Preference value 0 selects internal storage; any other value selects external storage
        // when it is present, otherwise internal storage.
        if (videoSms == 0 || !storageUtil.hasExternalStorage()) {
            dirFile = new File(storageUtil.getInternalPath() + "/zhixin/video");
        } else {
            dirFile = new File(storageUtil.getExternalPath() + "/Android/data/" + context.getPackageName() + "/video");
        }

        if (!dirFile.exists()) {
            createDir(dirFile);
        }

        return dirFile.getAbsolutePath();
    }



    /**
     * 获取直播视频回放目录
     */
    public static String[] getLiveBackDirs(Context context) {
        StorageUtil storageUtil = new StorageUtil(context);
        boolean hasExternalStorage = storageUtil.hasExternalStorage();

        // Unlike the resource directory, the internal playback path also sits under
        // "/Android/data/<package>".
        File dirInternalFile = new File(storageUtil.getInternalPath() + "/Android/data/" + context.getPackageName() + "/liveback");
        if (!dirInternalFile.exists())
            createDir(dirInternalFile);

        if (hasExternalStorage) {
            File dirExternalFile = new File(storageUtil.getExternalPath() + "/Android/data/" + context.getPackageName()
                    + "/liveback");
            if (!dirExternalFile.exists())
                createDir(dirExternalFile);
            return new String[]{dirInternalFile.getAbsolutePath(), dirExternalFile.getAbsolutePath()};
        } else {
            return new String[]{dirInternalFile.getAbsolutePath()};
        }

    }

    /**
     * For resourceId 42 this gives "<videoDir>/42.mp4"; each call re-reads the preference and may
     * create the directory.
     */
    public static String getVideoPath(Context context, int resourceId) {
        String videoDir = getVideoDir(context);
        return videoDir + "/" + resourceId + ".mp4";
    }
    private static void createDir(File dirFile) {
        // mkdirs returns false both when creation fails and when the directory already exists; the
        // result is only logged, never thrown.
        Log.d(TAG, "createDirSuccess = " + dirFile.mkdirs() + ", dir = " + dirFile.getAbsolutePath());
    }


}
