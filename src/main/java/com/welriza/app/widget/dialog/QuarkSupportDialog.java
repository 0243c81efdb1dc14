/*
 * Alert dialog that shows the dialog_quark_support layout with a close icon. The content is built
 * in onCreate, so it is inflated when the dialog is first shown. Its width is 80% of the hosting
 * activity's width, and its height wraps the content.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welriza.app.R;
import com.welriza.app.util.DeviceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class QuarkSupportDialog extends AlertDialog {
    private Context context;
    private View dialogView;

    public QuarkSupportDialog(Context context) {
        super(context, R.style.TransDialog);
        // Used for inflation and for measuring; init casts it to Activity, so the constructor must
        // receive an Activity context.
        this.context = context;
    }

    private void init() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_quark_support,null);
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // For example, an activity 1080 px wide gives a content width of (int)(1080 * 0.8) = 864
        // px.
        Point point = DeviceUtils.getActivitySize((Activity) context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) (point.x * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView,params);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
}
