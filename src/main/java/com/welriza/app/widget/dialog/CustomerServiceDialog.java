/*
 * Centered contact dialog with two tappable blocks. Tapping either block opens a second list
 * dialog: its first entry opens the phone dialer and its second only closes it. The main
 * AlertDialog is built once in the constructor and reused. show2 displays it and then sizes its
 * window to a share of the screen width.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welriza.app.R;
import com.welriza.app.util.DeviceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomerServiceDialog {
    private Activity activity;
    private AlertDialog dialog;

    private LinearLayout block1;
    private LinearLayout block2;
    private TextView mobile1Text;
    private TextView mobile2Text;

    public CustomerServiceDialog(Activity activity) {
        this.activity = activity;

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView= inflater.inflate(R.layout.dialog_customer_service, null);
        bindViews(dialogView);

        // Views are bound before create, so the close and block handlers are in place on the view
        // the dialog wraps.
        dialog = new AlertDialog.Builder(activity, R.style.TransDialog)
                .setView(dialogView)
                .create();
    }

    private void bindViews(View rootView) {
        block1 = rootView.findViewById(R.id.ll_block1);
        block2 = rootView.findViewById(R.id.ll_block2);

        mobile1Text = rootView.findViewById(R.id.tv_mobile1);
        mobile2Text = rootView.findViewById(R.id.tv_mobile2);

        // setFakeBoldText makes the paint draw the numbers bold without a bold typeface.
        mobile1Text.getPaint().setFakeBoldText(true);
        mobile2Text.getPaint().setFakeBoldText(true);

        block1.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showPhoneOptions("4000000000", "呼叫 400-0000000");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        block2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showPhoneOptions("4000000000", "呼叫 400-0000000");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Builds a fresh list dialog on each tap. Index 0 is the option label passed in and index 1 is
     * the cancel entry, so only the first item dials. The list dialog is dismissed first in either
     * case.
     */
    private void showPhoneOptions(final String phone, String option) {
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                .setItems(new String[]{option, "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (i == 0) {
                            dial(phone);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                })
                .show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no call permission, so the
     * user still presses call. startActivity throws ActivityNotFoundException if no app handles
     * tel: URIs.
     */
    public void dial(String phone) {
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + phone));
        activity.startActivity(i);
    }

    /**
     * The width is applied after show, since the window layout is set up when the dialog is shown.
     * On a 1080-pixel-wide screen the window becomes (int)(1080 * 0.8) = 864 pixels wide, and its
     * height wraps the content.
     */
    public void show2() {
        dialog.show();

        // set width
        Point point = DeviceUtils.getScreenSize();
        double uiWidth = 0.8d;
        int w = (int) (point.x * uiWidth);
        dialog.getWindow().setLayout(w, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
