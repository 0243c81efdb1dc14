/*
 * Shows a fixed rule dialog in the TransDialog style, with its layout inflated in onCreate; the
 * close icon and the confirm button both only dismiss it. The content is 90 percent of the screen
 * width wide, and its height wraps the content.
 */
package com.welriza.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welriza.app.R;
import com.welriza.app.util.DeviceUtils;

public class ShuangtibangRuleDialog extends Dialog {
    public ShuangtibangRuleDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent, so the layout params passed to setContentView below set its
        // size.
        View contentView = LayoutInflater.from(getContext()).
                inflate(R.layout.layout_shuatibang_rule_dialog, null);

        contentView.findViewById(R.id.iv_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        contentView.findViewById(R.id.btn_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // The width is the screen width times 0.9, truncated to an int: a 1080-pixel screen gives
        // 972.
        Point point = DeviceUtils.getScreenSize();

        setContentView(contentView,
                new ViewGroup.LayoutParams((int)(point.x * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
