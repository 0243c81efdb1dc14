/*
 * Shows an alert dialog with an icon, two HTML-formatted text lines and a close button. The
 * constructor keeps the context, onCreate inflates the layout, looks up the views and sizes the
 * window, and setIcon and setTextStr then fill those views. The view fields are only assigned in
 * onCreate, so callers must show the dialog before calling either setter.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welriza.app.R;
import com.welriza.app.function.imageloader.glide.GrayscaleTransformation;
import com.welriza.app.util.DeviceUtils;

public class AchievementDialog extends AlertDialog {
    private ImageView iconIv;
    private TextView textView1;
    private TextView textView2;
    /**
     * Kept so that onCreate can inflate the layout with the same context that was passed to the
     * constructor.
     */
    private Context context;
    private View dialogView;

    public AchievementDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_achievement, null);
        iconIv = dialogView.findViewById(R.id.iv_icon);
        textView1 = dialogView.findViewById(R.id.text1);
        textView2 = dialogView.findViewById(R.id.text2);
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The width is 80% of the screen width, truncated to an int; e.g. a screen 1080 pixels
        // wide gives 864, while the height wraps the content.
        Point screenSize = DeviceUtils.getScreenSize();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (screenSize.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
    }

    public void setIcon(@DrawableRes int url, int type) {
        if (type == 1) {
            Glide.with(getContext())
                    .load(url)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(iconIv);
        } else {
            Glide.with(getContext())
                    .load(url)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .transform(new GrayscaleTransformation(getContext()))
                    .into(iconIv);
        }
        // A resource id of 0 hides the icon entirely instead of leaving an empty slot.
        if (url == 0) iconIv.setVisibility(View.GONE);
        else iconIv.setVisibility(View.VISIBLE);
    }

    /**
     * Both strings are parsed as HTML, so tags and entities are rendered rather than shown as
     * text.
     */
    public void setTextStr(String text1, String text2) {
        textView1.setText(Html.fromHtml(text1));
        textView2.setText(Html.fromHtml(text2));
    }

}
