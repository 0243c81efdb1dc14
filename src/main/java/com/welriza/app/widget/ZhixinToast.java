/*
 * Builds short, centered toasts with text and an optional icon from one custom layout, and reuses
 * a single Toast per instance. The first show inflates the view and creates the Toast; later calls
 * only update its content. show returns the Toast without calling show on it.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.welriza.app.R;

public class ZhixinToast {

    private Context context;

    private Toast toast;

    public ZhixinToast(Context context) {
        this.context = context;
    }

    private void updateView(View view, String content, @DrawableRes int icon) {
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
        // An icon of 0 hides the image; both lookups are null-checked, so a layout that lacks
        // either view still works.
        if (icon == 0) {
            if (iconImg != null) {
                iconImg.setVisibility(View.GONE);
            }
        } else {
            if (iconImg != null) {
                iconImg.setImageResource(icon);
                iconImg.setVisibility(View.VISIBLE);
            }
        }
        if (contentTxt != null) {
            contentTxt.setText(content);
        }
    }

    public Toast show(String content, @DrawableRes int icon) {
        if (toast == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
            updateView(view, content, icon);
            toast = new Toast(context);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);

        } else {
            View view = toast.getView();
            updateView(view, content, icon);
        }
        return toast;
    }
}
