/*
 * Shows the seek overlay used while a horizontal drag changes playback position. Each constructor
 * inflates a fixed layout into this LinearLayout and caches its icon and two text views. The
 * setters then write straight into those cached views. VideoGestureController finds this view by
 * id and fills it on each progress slide.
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
 * 用于滑动视频进度的view
 *
 */
public class FFView extends LinearLayout {

    private ImageView iconIv;
    private TextView timeTv;
    private TextView timeChangeTv;

    public FFView(Context context) {
        super(context);
        init(context);
    }

    public FFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, so all three fields are set before any setter can be called.
     * Inflating with this as the root attaches the layout's children directly under this view.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_quick_forward, this);
        iconIv = findViewById(R.id.icon);
        timeTv = findViewById(R.id.tv_time);
        timeChangeTv = findViewById(R.id.tv_time_change);
    }

    public void setIcon(@DrawableRes int resId) {
        iconIv.setImageResource(resId);
    }

    public void setTime(String time) {
        timeTv.setText(time);
    }

    public void setTimeChange(String timeChange) {
        timeChangeTv.setText(timeChange);
    }
}
