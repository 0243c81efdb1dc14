/*
 * Reports free and total space on the external storage root and the data directory through StatFs,
 * and formats byte counts for display. Each query takes the long StatFs getters on API 18 and
 * later and the int getters below that, then multiplies block size by block count in long
 * arithmetic. The numeric queries return kilobytes, and the external ones return -1 when storage
 * is not mounted. The text query passes raw bytes to formatSize and returns null when storage is
 * not mounted.
 */
package com.welriza.app.util.aliyun_download.util.download;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
	public static long minSpaceBytes = 200 * 1024L; // 200K
	public static long lowSpaceBytes = 100 * 1024L; // 100K

	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount or any other state returns false.
	 */
	public static boolean isExternalStorageMounted() {
		final String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status);
	}

	@SuppressWarnings("deprecation")
	public static long getExternalAvailableSize() {
		long size = -1;
		if (isExternalStorageMounted()) {
			File dir = android.os.Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(dir.getPath());
			long blockSize = 0;
			long availableBlocks = 0;
			// API18 起使用 long 版本的方法
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = fs.getBlockSizeLong();
				availableBlocks = fs.getAvailableBlocksLong();
			} else {
				blockSize = fs.getBlockSize();
				availableBlocks = fs.getAvailableBlocks();
			}
			// Both block values are long variables, so the product is computed in long even on the
			// int-getter path; dividing by 1024 drops any partial kilobyte, e.g. 4096-byte blocks
			// times 3 free blocks is 12288 bytes, returned as 12.
			size = (blockSize * availableBlocks) / 1024;
		}
		return size;
	}

    /*
    @return KB
     */
	@SuppressWarnings("deprecation")
	public static long getExternalTotalSize() {
		long size = -1;
		if (isExternalStorageMounted()) {
			File dir = android.os.Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(dir.getPath());
			long blockSize = 0;
			long availableBlocks = 0;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = fs.getBlockSizeLong();
				// Takes the total block count, not the available count, so the result is full
				// capacity in KB.
				availableBlocks = fs.getBlockCountLong();
			} else {
				blockSize = fs.getBlockSize();
				availableBlocks = fs.getBlockCount();
			}
			size = (blockSize * availableBlocks) / 1024;
		}
		return size;
	}

    @SuppressWarnings("deprecation")
    public static String getExternalTotalSizeText() {
        String text = null;
        if (isExternalStorageMounted()) {
            File dir = android.os.Environment.getExternalStorageDirectory();
            StatFs fs = new StatFs(dir.getPath());
            long blockSize = 0;
            long availableBlocks = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.getBlockSizeLong();
                availableBlocks = fs.getBlockCountLong();
            } else {
                blockSize = fs.getBlockSize();
                availableBlocks = fs.getBlockCount();
            }
            // Left in bytes, because formatSize does its own division into KB or MB.
            long size = (blockSize * availableBlocks);
            text = formatSize(size);
        }
        return text;
    }

	@SuppressWarnings("deprecation")
	public static long getInternalAvailableSize() {
		// There is no mount check here, so there is no -1 result.
		File dir = android.os.Environment.getDataDirectory();
		StatFs fs = new StatFs(dir.getPath());
		long blockSize = 0;
		long availableBlocks = 0;
		// API18 起使用 long 版本的方法
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = fs.getBlockSizeLong();
			availableBlocks = fs.getAvailableBlocksLong();
		} else {
			blockSize = fs.getBlockSize();
			availableBlocks = fs.getAvailableBlocks();
		}
		return (blockSize * availableBlocks) / 1024;
	}

	/**
	 * Divides at most twice by 1024 with truncation, so the result is bytes, KB or MB and never a
	 * larger unit. For example, 5000000000 bytes becomes 4882812 KB, then 4768 MB, printed as
	 * "4,768MB".
	 */
	public static String formatSize(long size) {
		String postfix = null;

		if (size >= 1024) {
			postfix = "KB";
			size /= 1024;
			if (size >= 1024) {
				postfix = "MB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Inserts a comma every three digits from the right: for "1234567" the offsets are 4 and
		// then 1, which gives "1,234,567".
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (postfix != null) {
			resultBuffer.append(postfix);
		}
		return resultBuffer.toString();
	}


	/**
	 * This is a substring test, so the external root may appear anywhere in the path, not only at
	 * its start; a null path throws NullPointerException.
	 */
	public static boolean isExternalStoragePath(String path) {
		String p = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path.contains(p);
	}

}
