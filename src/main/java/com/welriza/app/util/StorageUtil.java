/*
 * Lists the device's storage volumes by calling StorageManager.getVolumeList through reflection.
 * Each volume with a path becomes a StorageInfo holding its path, removability, mount state and
 * StatFs sizes. The internal and external path lookups and hasExternalStorage each enumerate the
 * volumes again and scan that list. A mounted non-removable volume counts as internal and a
 * mounted removable one as external. Reflection failures make the list null, which these lookups
 * report as null or false.
 */
package com.welriza.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.EnvironmentCompat;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * Binary units: 1024, 1024 squared and 1024 cubed bytes.
     */
    public static final int BYTES_PER_KB = 1024;
    public static final long BYTES_PER_MB = 1048576;
    public static final long BYTES_PER_GB = 1073741824;

    private static final String TAG = "StorageUtil";
    /**
     * SDK level captured at construction; it picks between the long and int StatFs getters and
     * decides whether getPath is looked up.
     */
    private final int sdkVersion;
    private Context context;

    public StorageUtil(Context context) {
        this.context = context;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Case-insensitive substring test for three path markers; null or empty paths never match.
     */
    private boolean isSdCardPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.contains("sdcard")
                || lower.contains("ext_sd")
                || lower.contains("extrasd");
    }

    /**
     * Uses the volume's reflected getState when it exists, and otherwise asks EnvironmentCompat
     * for the state of the path's directory.
     */
    private String getVolumeState(Method getStateMethod, Object storageVolumeObj, String path,
                                  boolean removable)
            throws InvocationTargetException, IllegalAccessException {
        String state;
        if (getStateMethod == null) {
            // 没有 getState 方法时通过文件 API 判断
            state = EnvironmentCompat.getStorageState(new File(path));
        } else {
            state = (String) getStateMethod.invoke(storageVolumeObj);
        }

        return state;
    }

    /**
     * Sizes are queried only for mounted volumes, and any other state records 0 for both. Each
     * volume is logged at error level.
     */
    private StorageInfo buildStorageInfo(String state, String path, boolean removable) {
        long totalSize = 0;
        long availableSize = 0;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            totalSize = getTotalSize(path);
            availableSize = getAvailableSize(path);
        }

        String message = "path==" + path + " ,removable==" + removable
                + ",state==" + state
                + ",total size==" + totalSize + "(" + formatSize(totalSize) + ")"
                + ",available size==" + availableSize + "(" + formatSize(availableSize) + ")";
        Log.e(TAG, message);

        StorageInfo storageInfo = new StorageInfo();
        storageInfo.availableSize = availableSize;
        storageInfo.totalSize = totalSize;
        storageInfo.path = path;
        storageInfo.state = state;
        storageInfo.removable = removable;
        return storageInfo;
    }

    /**
     * Chooses the largest unit the size reaches at least once, tested with integer division, then
     * prints one decimal: 1536 gives 1.5KB, 1,572,864 gives 1.5MB, and zero or negative gives 0.
     * String.format uses the default locale, so the decimal separator can differ.
     */
    public String formatSize(long size) {
        if (size <= 0) {
            return "0";
        }
        String result;

        if (size / BYTES_PER_GB >= 1) {
            result = String.format("%.1fGB", size / (double) BYTES_PER_GB);
        } else if (size / BYTES_PER_MB >= 1) {
            result = String.format("%.1fMB", size / (double) BYTES_PER_MB);
        } else {
            result = String.format("%.1fKB", size / (double) BYTES_PER_KB);
        }
        return result;
    }

    /**
     * Free bytes are block size times available blocks; 4096-byte blocks with 1000 available give
     * 4,096,000. API 18 and later use the long getters, and any exception, such as from a bad
     * path, returns 0.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public long getAvailableSize(String path) {
        StatFs statFs;
        long result = 0;
        try {
            statFs = new StatFs(path);
            final long blockSize;
            final long availableBlocks;
            if (sdkVersion >= 18) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            result = blockSize * availableBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return the path of internal storage, or a null if no such path
     */
    public String getInternalPath() {
        // Returns the first mounted non-removable volume, in the order getVolumeList gave them.
        List<StorageInfo> storageInfos = getStorageVolumes();
        if (storageInfos == null) {
            return null;
        }
        for (StorageInfo storageInfo : storageInfos) {
            if (storageInfo.state.equals(Environment.MEDIA_MOUNTED)) {
                if (!storageInfo.removable) {
                    return storageInfo.path;
                }
            }
        }
        return null;
    }

    /**
     * @return the path of external storage, or a null if no such path
     */
    public String getExternalPath() {
        // Returns the first mounted removable volume, in the same order.
        List<StorageInfo> storageInfos = getStorageVolumes();
        if (storageInfos == null) {
            return null;
        }
        for (StorageInfo storageInfo : storageInfos) {
            if (storageInfo.state.equals(Environment.MEDIA_MOUNTED)) {
                if (storageInfo.removable) {
                    return storageInfo.path;
                }
            }
        }
        return null;
    }


    /**
     * state starts as unknown; buildStorageInfo overwrites it with the resolved state.
     */
    public static class StorageInfo {
        public String path;
        public boolean removable;
        public String state = Environment.MEDIA_UNKNOWN;
        public long totalSize;
        public long availableSize;

        @Override
        public String toString() {
            return "StorageInfo{" +
                    "path='" + path + '\'' +
                    ", removable=" + removable +
                    ", state='" + state + '\'' +
                    ", totalSize=" + totalSize +
                    ", availableSize=" + availableSize +
                    '}';
        }
    }

    /**
     * Get info of all storage volumes on this device, read through reflection.
     */
    public List<StorageInfo> getStorageVolumes() {
        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        try {
            // 得到 volume list
            Class<?> storageManagerClass = storageManager.getClass();
            // getVolumeList, isRemovable and, below Android R, getPath must exist; if any of these
            // lookups or calls fails, the outer catch makes the whole method return null.
            Method getVolumeList = storageManagerClass.getMethod("getVolumeList");
            Class<?> storageValumeClazz = Class.forName("android.os.storage.StorageVolume");

            Method getPath = null;
            // From Android R the path comes from the public StorageVolume.getDirectory instead.
            // sdkVersion and Build.VERSION.SDK_INT hold the same value, so getPath is set whenever
            // it is invoked below.
            if (sdkVersion < Build.VERSION_CODES.R) {
                getPath = storageValumeClazz.getMethod("getPath");
            }
            Method isRemovable = storageValumeClazz.getMethod("isRemovable");
            Method getStateMethod = null;

            // getState 方法可能不存在
            try {
                // A missing getState is tolerated; getVolumeState then falls back to a file-based
                // check.
                getStateMethod = storageValumeClazz.getMethod("getState");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);

            List<StorageInfo> storageInfos = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                Object storageVolumeObj = Array.get(result, i);

                String path = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    path = (String) getPath.invoke(storageVolumeObj);
                } else {
                    if (storageVolumeObj instanceof StorageVolume) {
                        // A volume with no directory keeps a null path and is dropped below.
                        if (((StorageVolume) storageVolumeObj).getDirectory() != null) {
                            path = ((StorageVolume) storageVolumeObj).getDirectory().getPath();
                        }
                    }
                }

                boolean removable = (Boolean) isRemovable.invoke(storageVolumeObj);

                String state = getVolumeState(getStateMethod, storageVolumeObj, path, removable);

                // A removable volume whose path looks like an SD card is recorded as mounted,
                // whatever state it reported, so it gets measured and can be chosen as external
                // storage.
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    // 可移动且路径像 SD 卡时视为已挂载
                    if (removable && isSdCardPath(path)) {
                        state = Environment.MEDIA_MOUNTED;
                    }
                }
                // Volumes without a path are left out of the list.
                if (!TextUtils.isEmpty(path)) {
                    StorageInfo storageInfo = buildStorageInfo(state, path, removable);
                    storageInfos.add(storageInfo);
                }
            }
            return storageInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Capacity is block size times block count, with the same API 18 switch; any exception returns
     * 0.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public long getTotalSize(String path) {
        long totalSize = 0;
        try {
            StatFs statFs = new StatFs(path);
            final long blockSize;
            final long totalBlocks;
            if (sdkVersion >= 18) {
                blockSize = statFs.getBlockSizeLong();
                totalBlocks = statFs.getBlockCountLong();
            } else {
                blockSize = statFs.getBlockSize();
                totalBlocks = statFs.getBlockCount();
            }
            totalSize = blockSize * totalBlocks;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return totalSize;
    }

    /**
     * True when any listed volume is mounted and removable; a null list gives false.
     */
    public boolean hasExternalStorage() {
        List<StorageInfo> storageInfos = getStorageVolumes();

        boolean hasExternalStorage = false;

        if (storageInfos != null) {
            for (StorageInfo storageInfo : storageInfos) {
                if (storageInfo.state.equals(Environment.MEDIA_MOUNTED)) {
                    if (storageInfo.removable) {
                        hasExternalStorage = true;
                    }
                }
            }
        }

        return hasExternalStorage;
    }

}
