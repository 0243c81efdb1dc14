/*
 * Shows a MaterialDialog whose single text view lists a recipient's name, phone and region, and
 * which closes through its close icon. It is built and shown in one static call and keeps no
 * state.
 */
package com.welriza.app.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DeliveryInfoDialog {
    public static void showDeliveryInfo(Context context, String name, String phone, String location) {

        // Inflated with no parent because the dialog places the view. customView's false argument
        // leaves it unwrapped by a scroll view.
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_order_delivery_info, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(dialogContent, false)
                .show();

        // The listener needs the final dialog reference, so it is wired after show returns. The
        // text is filled in afterwards with one field per line, and a null argument prints as
        // "null" through String.format.
        dialogContent.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        ((TextView) dialogContent.findViewById(R.id.tv_content)).setText(String.format("收件人：%s\n手机号码：%s\n所在地区：%s", name, phone, location));
    }
}
