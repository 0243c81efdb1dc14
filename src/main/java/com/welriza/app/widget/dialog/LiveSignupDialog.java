/*
 * Shows a confirmation dialog with the sign-up price and two buttons. Each button logs a named
 * analytics event before the dialog closes. State 2 selects one pair of event names and any other
 * state value selects the other pair. The positive button then opens the class detail screen for
 * classId.
 */
package com.welriza.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.welriza.app.activity.live.signup.LiveClassDetailAty;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LiveSignupDialog {
    /**
     * @param classId 进入详情页
     */
    public static void showSignupDialog(final Context context, int price, final LiveSubClassLight liveSubClassLight, String message, final String classId, int index) {
        final int state = liveSubClassLight.getState();
        new AlertDialog.Builder(context)
                .setMessage("报名此课程需花费 " + PriceFormatter.format(price) + " 元")
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The state test picks which event name is sent, and both branches then
                        // dismiss the same way.
                        if (state == 2) {
                            SensorsTracker.INSTANCE.trackEventByName(context, "直播回放_弹窗_取消_点击");
                        } else {
                            SensorsTracker.INSTANCE.trackEventByName(context, "直播预告_弹窗_取消_点击");
                        }
                        dialogInterface.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                })
                .setPositiveButton("课程详情", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (state == 2) {
                            SensorsTracker.INSTANCE.trackEventByName(context, "直播回放_弹窗_课程详情_点击");
                        } else {
                            SensorsTracker.INSTANCE.trackEventByName(context, "直播预告_弹窗_课程详情_点击");
                        }
                        dialogInterface.dismiss();
                        // The dialog is dismissed before launch so it is gone when the detail
                        // screen opens, and the third argument is passed as an empty string.
                        LiveClassDetailAty.launch(context, classId, "");
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                })
                .show();
    }
}
