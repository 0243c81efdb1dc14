/*
 * Promotional year-end dialog in a transparent style. onCreate inflates its layout, wires a close
 * icon and a confirm button, and sets the content to 90% of the screen width. Confirm dismisses
 * the dialog first and then starts YearEndAty with the dialog's context.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welriza.app.R;
import com.welriza.app.activity.user.year_end.YearEndAty;
import com.welriza.app.util.DeviceUtils;

public class YearEndDialog extends AlertDialog {
    private View dialogView;
    private Context context;

    public YearEndDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press closes it but a touch outside does not. The window behind is dimmed to 0.8,
        // on a scale where 0 is no dim and 1 is fully black.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        getWindow().setDimAmount(0.8f);

        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_year_end_dialog, null);
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                YearEndAty.start(getContext());
            }
        });

        // The width is 90% of the screen width, so 1080px gives 972px.
        Point point = DeviceUtils.getScreenSize();
        setContentView(dialogView, new ViewGroup.LayoutParams((int) (point.x * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
