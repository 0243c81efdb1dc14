package com.welriza.app.util;

import android.app.Dialog;
import android.content.Context;

import com.welriza.app.activity.ScreenManager;
import com.welriza.app.bean.update.UpdateBean;
import com.welriza.app.function.update.UpdateChecker;
import com.welriza.app.function.update.UpdateService;
import com.welriza.app.widget.dialog.UpdateDialog;

import rx.Subscriber;

public class UpdateUtil {

    /**
     * Update prompt for the given release: "update" downloads the APK at its url; a forced update
     * cannot be dismissed, and its cancel button ("退出") closes the app's screens.
     */
    public static void showUpdateDialog(final Context context, final UpdateBean updateBean, final boolean force) {
        UpdateDialog updateDialog = new UpdateDialog(context);
        updateDialog.setCancelable(!force);
        updateDialog.setCanceledOnTouchOutside(!force);
        updateDialog.show();
        if (force) {
            updateDialog.setCancelText("退出");
        }
        updateDialog.setTitle((updateBean.version_name == null ? "" : updateBean.version_name) + "更新")
                .setContent(updateBean.content == null ? "" : updateBean.content.replace("\\n", "\n").trim())
                .setOnUpdateClickListener(new UpdateDialog.OnUpdateClickListener() {
                    @Override
                    public void onUpdate(Dialog dialog) {
                        dialog.dismiss();
                        UpdateService.start(context, updateBean.url);
                    }
                })
                .setOnCancelClickListener(new UpdateDialog.OnCancelClickListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                        if (force) {
                            ScreenManager.getInstance().finishAll();
                        }
                    }
                });
    }

    /**
     * Asks the server for the latest release and prompts only when it is newer than the installed
     * one; forced when the installed version is below must_update_code. Failures stay silent.
     */
    public static void checkUpdate(final Context context) {
        UpdateChecker.checkUpdate(new Subscriber<UpdateBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.error("UpdateUtil", "检查更新失败 " + e.getMessage());
            }

            @Override
            public void onNext(UpdateBean update) {
                int oldVersionCode = AppUtil.getVersionCode(context);
                if (update.getCode() != 1 || update.version_code <= oldVersionCode) {
                    return;
                }
                showUpdateDialog(context, update, update.must_update_code > oldVersionCode);
            }
        });
    }
}
