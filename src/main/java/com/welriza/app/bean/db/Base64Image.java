/*
 * Stores a base64 string as a LitePal row, next to a lookup key derived from its tail.
 */
package com.welriza.app.bean.db;

import android.text.TextUtils;

import org.litepal.crud.DataSupport;

public class Base64Image extends DataSupport {
    private String base64Str;
    private String key;

    /**
     * Takes the last 50 characters as the key. A 120-char string gives substring(70, 120), while a
     * 30-char string is kept whole because Math.max clamps the start to 0. A null or empty string
     * gives "".
     */
    public static String generateKey(String base64Str) {
        if (!TextUtils.isEmpty(base64Str)) {
            return base64Str.substring(Math.max(0, base64Str.length() - 50), base64Str.length());
        }
        return "";
    }

    public String getBase64Str() {
        return base64Str;
    }

    public String getKey() {
        return key;
    }

    public void setBase64Str(String base64Str) {
        this.base64Str = base64Str;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
