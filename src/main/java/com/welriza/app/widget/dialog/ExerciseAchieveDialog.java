/*
 * Shows an AlertDialog with a transparent style whose content is an inflated achievement card: an
 * icon, a title, two text lines, a close icon and a share button. The views are created in
 * onCreate, which runs on the first show() or create(), so the setters need that to have happened
 * first. Share dismisses the dialog first and then forwards the click to the optional listener.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welriza.app.R;
import com.welriza.app.util.DeviceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ExerciseAchieveDialog extends AlertDialog {
    /**
     * Used in onCreate to inflate the card layout.
     */
    private Context context;

    public ExerciseAchieveDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }


    private ImageView iconIv;
    private View dialogView;
    private TextView titleTv;
    private TextView contentTv1;
    private TextView contentTv2;
    private Button shareBtn;

    private View.OnClickListener shareClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_exercise_achieve, null, false);
        iconIv = dialogView.findViewById(R.id.iv_icon);
        titleTv = dialogView.findViewById(R.id.tv_title);
        contentTv1 = dialogView.findViewById(R.id.tv_content1);
        contentTv2 = dialogView.findViewById(R.id.tv_content2);
        shareBtn = dialogView.findViewById(R.id.btn_share);
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                if (shareClickListener != null) {
                    shareClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Point point = DeviceUtils.getScreenSize();
        // The width is 80% of the screen width, truncated to an int; a 1080 px screen gives 864
        // px. The height wraps the content.
        setContentView(dialogView, new ViewGroup.LayoutParams((int) ((double) point.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setContent1(String content) {
        this.contentTv1.setText(content);
    }

    public void setContent2(String content) {
        this.contentTv2.setText(content);
    }

    /**
     * Overrides the framework's title-icon setter so that it sets the card's icon instead. A value
     * of 0 counts as no icon and keeps the current image.
     */
    @Override
    public void setIcon(int resId) {
        if (resId == 0) {
            return;
        }
        this.iconIv.setImageResource(resId);
    }

    public void setShareClickListener(View.OnClickListener listener) {
        this.shareClickListener = listener;
    }

    /**
     * An overload taking String, so a String argument writes to the card's title view. Calls made
     * with a CharSequence still reach the framework's window title.
     */
    public void setTitle(String title) {
        this.titleTv.setText(title);
    }
}
