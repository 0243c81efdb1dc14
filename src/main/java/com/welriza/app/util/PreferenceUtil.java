/*
 * Reads and writes values in two stores. One is the app's default SharedPreferences; the other is
 * a store named FlutterSharedPreferences, whose keys carry the "flutter." prefix. The user methods
 * add "_" and the current user id to the key, so each user gets separate values. Methods that
 * return boolean write with commit, which is synchronous and returns whether the write succeeded.
 * The void writers use apply, which updates memory at once and writes to disk in the background.
 * Reading a key stored under a different type throws ClassCastException.
 */
package com.welriza.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welriza.app.activity.App;

public final class PreferenceUtil {

    /**
     * The prefix added by the Flutter accessors. The literal "flutter.is_login" used by isLoggedIn
     * and setLoggedIn equals keyPrefix + "is_login".
     */
    public final static String keyPrefix = "flutter.";

    /**
     * Private so the class is used only through its static methods.
     */
    private PreferenceUtil() {

    }

    /**
     * 读取int型数据
     *
     * @param context
     * @param key
     * @param def
     * @return
     */
    public static int getInt(Context context, String key, int def) {
        // Gives def when the key is absent.
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            return spf.getInt(key, def);
        }

        return def;
    }

    /**
     * 是否已登录
     */
    public static boolean isLoggedIn(Context context) {
        // Reads the login flag that setLoggedIn writes, and gives false if it was never written.
        return context.getSharedPreferences("FlutterSharedPreferences", Activity.MODE_PRIVATE).getBoolean("flutter.is_login", false);
    }

    /**
     * 写入int型数据
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static boolean putInt2(Context context, String key, int value) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putInt(key, value);
            // commit writes on the calling thread and returns false if the write to disk failed.
            return editor.commit();
        }
        return false;
    }

    /**
     * 读取字符串
     *
     * @param context
     * @param key
     * @return 默认为"竞赛"
     */
    public static String getString2(Context context, String key) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            return spf.getString(key, "竞赛");
        }
        return "竞赛";
    }

    /**
     * 读取long型数据
     *
     * @param context
     * @param key
     * @param def
     * @return
     */
    public static long getLong(Context context, String key, long def) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            return spf.getLong(key, def);
        }

        return def;
    }

    public static boolean getUserBoolean(Context context, String key) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            // The key is made per user: "guide" with user id 42 becomes "guide_42". It pairs with
            // putUserBoolean and reads a different key once the current user changes.
            return spf.getBoolean(key + "_" + App.getInstance().getCurrentUserId(), false);
        }
        return false;
    }

    /**
     * 读取boolean
     *
     * @param context
     * @param key
     * @return 不存在默认为false
     */
    public static boolean getBooleanOrFalse(Context context, String key) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            return spf.getBoolean(key, false);
        }
        return false;
    }


    /**
     * 读取字符串
     *
     * @param context
     * @param key
     * @return 不存在默认为null
     */
    public static String getStringOrNull(Context context, String key) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            return spf.getString(key, null);
        }
        return null;
    }

    /**
     * 读取string型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getStringWithDefault(Context context, String key, String defaultStr) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            // Gives defaultStr when the key is absent.
            return spf.getString(key, defaultStr);
        }

        return null;
    }

    /**
     * The key is prefixed, so "name" reads "flutter.name" from the FlutterSharedPreferences store.
     */
    public static String getFlutterString(Context context, String key, String defaultStr) {
        // An absent key gives defaultStr.
        return context.getSharedPreferences("FlutterSharedPreferences", Activity.MODE_PRIVATE)
                .getString(keyPrefix + key, defaultStr);
    }

    /**
     * 写入long型数据
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putLong(key, value);
            // Synchronous, like putInt2; the result tells whether the value reached disk.
            return editor.commit();
        }
        return false;
    }


    /**
     * 写入boolean
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static boolean putBoolean2(Context context, String key, boolean value) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putBoolean(key, value);
            // Synchronous; it returns false if the write failed.
            return editor.commit();
        }
        return false;
    }


    /**
     * Writes under the same per-user key that getUserBoolean reads. apply makes the value readable
     * at once, even before it is on disk.
     */
    public static void putUserBoolean(Context context, String key, boolean value) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putBoolean(key + "_" + App.getInstance().getCurrentUserId(), value);
            editor.apply();
        }
    }

    /**
     * 异步写入boolean
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putBooleanAsync(Context context, String key, boolean value) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * 写入字符串
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putString2(Context context, String key, String value) {
        // With apply the method returns before the disk write. A null value removes the key rather
        // than storing null.
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }


    /**
     * 写入当前用户的字符串，key 加上用户 id，与 putUserBoolean 相同
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putUserString(Context context, String key, String value) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putString(key + "_" + App.getInstance().getCurrentUserId(), value);
            editor.apply();
        }
    }


    /**
     * 当key不为空时，保存到配置
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putStringIfNotEmpty(Context context, String key, String value) {
        // Returns false without writing when the key is empty or null. The value may itself be
        // empty or null.
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null && !TextUtils.isEmpty(key)) {
            Editor editor = spf.edit();
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    public static void putFlutterString(Context context, String key, String value) {
        // Stores under keyPrefix + key, the same key that getFlutterString reads.
        context.getSharedPreferences("FlutterSharedPreferences", Activity.MODE_PRIVATE).edit().putString(keyPrefix + key, value).apply();
    }

    /**
     * 保存登录状态
     *
     * @param context
     */
    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        // Writes the same literal key that isLoggedIn reads, asynchronously with apply.
        context.getSharedPreferences("FlutterSharedPreferences", Activity.MODE_PRIVATE).edit().putBoolean("flutter.is_login", isLoggedIn).apply();
    }

    /**
     * Synchronous commit; the result reports success.
     */
    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putFloat(key, value);
            return editor.commit();
        }
        return false;
    }

    /**
     * Gives def when the key is absent.
     */
    public static float getFloat(Context context, String key, float def) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            return spf.getFloat(key, def);
        }

        return def;
    }

    /**
     * Gives def when the key is absent, unlike getBooleanOrFalse, which always falls back to
     * false.
     */
    public static boolean getBoolean2(Context context, String key, boolean def) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        if (spf != null) {
            return spf.getBoolean(key, def);
        }

        return def;
    }

    /**
     * value must not be null, since putInt takes an int and unboxing null throws
     * NullPointerException. The key gets the same prefix as putFlutterString.
     */
    public static void putFlutterInt(Context context, String key, Integer value) {
        context.getSharedPreferences("FlutterSharedPreferences", Activity.MODE_PRIVATE)
                .edit().putInt(keyPrefix + key, value).apply();
    }
}
