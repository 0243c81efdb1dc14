/*
 * Handles the step after a purchase: shows a progress dialog, refreshes user data and loads the
 * class info for classId. When the info arrives, it copies the group number and QR code into the
 * order info if both are present. For certain origin codes it then opens a back-stack screen
 * together with the order-success screen, and it always posts an event. On failure it only hides
 * the dialog.
 */
package com.welriza.app.activity.payment.order;

import android.content.Intent;
import android.text.TextUtils;

import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.mycourse.MyCourseActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.live.new_api.LiveClassInfo;
import com.welriza.app.repository.UserRepository;
import com.welriza.app.repository.liveclass.LiveClassRepository;
import com.welriza.app.util.ActivityLauncher;
import com.welriza.app.widget.dialog.ZXProgressDialog;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class SuccessPopup {
    private BaseActivity activity;
    private LiveClassInfo classInfo;
    /**
     * Created once in the constructor and reused on every call.
     */
    private ZXProgressDialog progressDialog;
    private String classId;

    public SuccessPopup(BaseActivity activity, String classId) {
        this.activity = activity;
        this.classId = classId;
        progressDialog = new ZXProgressDialog(activity);
    }

    /**
     * from picks the navigation target; orderInfo is changed in place before it goes into the
     * success screen's intent.
     */
    public void navigateAfterPurchase(final int from, final OrderSuccessAty.OrderInfo orderInfo) {
        progressDialog.show();
        UserRepository.getInstance().load(activity, true);
        LiveClassRepository.getInstance().getClassInfo(classId)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Action1<LiveClassInfo>() {
                    @Override
                    public void call(LiveClassInfo classInfo) {
                        progressDialog.dismiss();
                        SuccessPopup.this.classInfo = classInfo;
                        // Both fields must be non-empty; if either is missing, orderInfo keeps the
                        // values it already had.
                        if (!TextUtils.isEmpty(SuccessPopup.this.classInfo.getQq_group_num()) && !TextUtils.isEmpty(SuccessPopup.this.classInfo.getQr_code())) {
                            orderInfo.qqGroupNum = SuccessPopup.this.classInfo.getQq_group_num();
                            orderInfo.qqGroupQR = SuccessPopup.this.classInfo.getQr_code();
                        }
                        // the page the purchase started from decides where to go back to
                        switch (from) {
                            // For 491 and 899, MainActivity sits under the success screen;
                            // CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes
                            // the activities above it.
                            case 491:
                            case 899: {
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                Intent intent2 = OrderSuccessAty.createIntent(activity, orderInfo);
                                ActivityLauncher.startActivities(activity, intent, intent2);
                            }
                            break;
                            // Same pattern with MyCourseActivity underneath. For any other from
                            // value, no screen is opened.
                            case 167: {
                                Intent intent = new Intent(activity, MyCourseActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                Intent intent2 = OrderSuccessAty.createIntent(activity, orderInfo);
                                ActivityLauncher.startActivities(activity, intent, intent2);
                            }
                            break;
                        }
                        // Posted on every success path, including when no screen was launched.
                        EventBus.getDefault().post(new Event<>(C.EventCode.EC_10007));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors only close the dialog: there is no navigation, no event, and
                        // orderInfo is left unchanged.
                        progressDialog.dismiss();
                    }
                });
    }
}
