/*
 * Connects the share dialog to a ShareExecutor by passing the chosen target, the activity and one
 * UMShareListener. That listener logs each event under the activity's class name and shows a toast
 * on result or error. It forwards only those two outcomes to the optional ShareCallback.
 */
package com.welriza.app.function.share;

import android.app.Activity;

import com.welriza.app.activity.App;
import com.welriza.app.util.LogUtil;
import com.welriza.app.widget.dialog.ShareDilaog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialogListener implements ShareDilaog.OnShareTargetListener {

    private Activity activity;
    private ShareExecutor shareExecutor;
    private ShareCallback callback;
    private String tag = "";

    /**
     * Leaves callback null, so outcomes are only logged and shown as toasts.
     */
    public ShareDialogListener(Activity activity, ShareExecutor executor) {
        this.activity = activity;
        shareExecutor = executor;
        tag = activity.getClass().getSimpleName();
    }

    public ShareDialogListener(Activity activity, ShareCallback callback, ShareExecutor executor) {
        this.activity = activity;
        this.callback = callback;
        shareExecutor = executor;
        tag = activity.getClass().getSimpleName();
    }

    @Override
    public void onShareTargetSelected(SHARE_MEDIA shareMedia) {
        // With ShareActionExecutor, a null shareMedia copies the link and never reaches
        // shareListener.
        shareExecutor.share2(activity, shareMedia, shareListener);
    }

    /**
     * The anonymous listener reads tag and callback when an event fires, not when it is built, so
     * it sees the values both constructors assign.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil.debug(tag, "--->>> share_media onStart " + share_media + " share success!!");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtil.debug(tag, "--->>> platform" + share_media + " share success!!");
            App.getInstance().showToast("分享成功");
            // Without a callback, success ends at the toast.
            if (null != callback) {
                callback.onSuccess2(share_media);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtil.debug(tag, "--->>> platform" + share_media + " share error!!" + throwable.getMessage() + " stackTrack " + throwable.getStackTrace());
            LogUtil.error(tag, throwable.getMessage());
            App.getInstance().showToast("分享失败");
            if (null != callback) {
                callback.onError3(share_media, throwable);
            }
        }

        // A cancel is only logged: there is no toast and the callback is not told.
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtil.debug(tag, "platform" + share_media + " share cancel!!");
        }
    };
}
