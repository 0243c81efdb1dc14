/*
 * Keeps strings as files in one folder under the app cache, one file per key, through a single
 * shared instance. Every read and write is synchronized on that instance, so threads of this
 * process never interleave on a file. The file name is the decimal hashCode of the key, e.g. key
 * "a" is stored in file "97", and keys with equal hash codes share a file.
 */
package com.welriza.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 字符串缓存：每个 key 一个文件，保存在应用缓存目录的 DataCache 文件夹下
 */
public class DataCache {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Built on the first getInstance call; later calls ignore the context they pass.
     */
    private static DataCache instance;

    private final File cacheDir;

    public static synchronized DataCache getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton holds no activity; the folder is
            // created on the first write, not here.
            instance = new DataCache(new File(context.getApplicationContext().getCacheDir(), "DataCache"));
        }
        return instance;
    }

    private DataCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * @return 缓存的字符串，没有缓存时为 null
     */
    public synchronized String getString(String key) {
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length. The loop repeats because read may return
            // fewer bytes than asked, and stops at end of stream, after which only the bytes read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void putString(String key, String value) {
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        // FileOutputStream fails when the parent folder is missing, so it is created first.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        OutputStream out = null;
        try {
            // Opening truncates any existing file, so a put replaces the old value; an IOException
            // is logged and the value is not cached.
            out = new FileOutputStream(file);
            out.write(value.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Skips streams that never opened; errors while closing are dropped.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
