/*
 * Creates and shows toasts on the application context. Most methods build a fresh Toast on each
 * call, while the cached variants keep one short Toast and reuse it, changing only its text.
 */
package com.welriza.app.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class Toastor {

    private Toast cachedToast;

    private Context context;

    public Toastor(Context context){
        // The application context is kept so a Toastor does not hold on to the Activity it was
        // created from.
        this.context = context.getApplicationContext();
    }

    public Toast createLongToast(@StringRes int textId) {
        return Toast.makeText(context, textId, Toast.LENGTH_LONG);
    }

    public Toast createLongToast(String text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }

    /**
     * The first call from either overload creates the short toast; later calls only change its
     * text, so its duration stays short.
     */
    public Toast updateCachedToast(@StringRes int textId) {
        if(cachedToast == null) {
            cachedToast = Toast.makeText(context, textId, Toast.LENGTH_SHORT);
        } else {
            cachedToast.setText(textId);
        }
        return cachedToast;
    }

    public Toast updateCachedToast(String text) {
        if(cachedToast == null) {
            cachedToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            cachedToast.setText(text);
        }
        return cachedToast;
    }

    public Toast createShortToast(@StringRes int textId) {
        return Toast.makeText(context, textId, Toast.LENGTH_SHORT);
    }

    public Toast createShortToast(String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void showLongToast(@StringRes int textId) {
        createLongToast(textId).show();
    }

    public void showLongToast(String text) {
        createLongToast(text).show();
    }

    public void showCachedShortToast(@StringRes int textId) {
        updateCachedToast(textId).show();
    }

    public void showCachedShortToast(String text) {
        updateCachedToast(text).show();
    }

    public void showShortToast(@StringRes int textId) {
        createShortToast(textId).show();
    }

    public void showShortToast(String text) {
        createShortToast(text).show();
    }
}
