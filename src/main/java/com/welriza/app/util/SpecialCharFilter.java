/*
 * Discards the whole inserted text and shows a toast when IllegalCharChecker flags it; returning
 * null keeps the input unchanged, as InputFilter specifies.
 */
package com.welriza.app.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.welriza.app.activity.App;

public class SpecialCharFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (IllegalCharChecker.hasIllegalChars(source.toString())){
            App.getInstance().showToast("非法字符");
            return "";
        }
        return null;
    }
}
