/*
 * Drops input equal to a single space by replacing it with an empty string; a null return keeps
 * any other input as typed.
 */
package com.welriza.app.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 禁用空格
 */
public class EmojiFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source.equals(" ")) {
            return "";
        }
        return null;
    }
}
