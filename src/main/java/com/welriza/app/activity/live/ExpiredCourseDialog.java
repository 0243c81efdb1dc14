/*
 * Shows a modal alert saying a live course's replay viewing period has passed, with the period's
 * two bounds formatted by the shared date pattern. Its single button only dismisses the dialog.
 */
package com.welriza.app.activity.live;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import prefs.PrefKeys;

public class ExpiredCourseDialog {

    public static void showExpiredDialog(Context context, long plannedEndAt, long plannedExpireAt) {
        // Both arguments are epoch milliseconds as taken by Date; the planned end is shown as the
        // window start and the planned expiry as its end.
        SimpleDateFormat sdf = new SimpleDateFormat(PrefKeys.DATE_FORMAT);
        String startTime = sdf.format(new Date(plannedEndAt));
        String endTime = sdf.format(new Date(plannedExpireAt));
        new AlertDialog.Builder(context)
                .setTitle("课程过期")
                .setMessage("该直播课程已经过了观看回放的有效期\n有效期为：" + startTime + " - " + endTime)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
