/*
 * Shows the volume or brightness overlay. Every constructor inflates a fixed layout into this
 * LinearLayout and caches its icon and one text view, which the two setters update.
 * VideoGestureController reuses the one instance for both volume and brightness, changing icon and
 * text on each slide.
 */
package com.welriza.app.videoplayer.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.welriza.app.R;

/**
 * 用于调整音量、亮度的view
 *
 */
public class VBView extends LinearLayout {

    private ImageView iconIv;
    private TextView textView;

    public VBView(Context context) {
        super(context);
        init(context);
    }

    public VBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * All three constructors call this, so both fields are filled before setIcon or setText can
     * run.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_volume_brightness, this);
        iconIv = findViewById(R.id.icon);
        textView = findViewById(R.id.text);

    }

    public void setIcon(@DrawableRes int resId) {
        iconIv.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

}
