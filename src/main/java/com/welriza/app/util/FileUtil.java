/*
 * File helpers for recursive delete and size, existence checks, extension extraction and MIME
 * lookup by extension. deleteRecursively, getMimeType and getFileSize catch exceptions and return
 * false, a wildcard type or 0.
 */
package com.welriza.app.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtil {

    /**
     * Children are deleted depth-first before the directory, because a non-empty directory cannot
     * be deleted. It stops at the first failure, and entries already deleted stay gone.
     */
    public static boolean deleteRecursively(File dir) {
        try {
            if (dir.isDirectory()) {
                // A null listing throws on the loop below, which is caught and returned as false.
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    public static String getFileExtension(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Takes the text after the last dot: "a.tar.gz" gives "gz", "name." gives an empty
            // string, and a name without a dot gives an empty string too.
            int lastIndexOf = name.lastIndexOf(".");
            if (lastIndexOf < 0) {
                return "";
            } else {
                return name.substring(lastIndexOf + 1);
            }
        }
        return "";
    }

    public static String getMimeType(String fileName) {
        String mimeType;
        try {
            String extension = getFileExtension(fileName);
            // An unknown or empty extension gives null here; the wildcard is returned only when an
            // exception is thrown.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception e) {
            e.printStackTrace();
            mimeType = "*/*";
        }
        return mimeType;
    }

    public static long getFileSize(File file) {
        try {
            long size = 0;
            // A regular file gives its length. A directory sums its entries recursively, and a
            // null listing adds nothing.
            if (file.isFile())
                return file.length();
            final File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File s : fileList) {
                    size += getFileSize(s);
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


}
