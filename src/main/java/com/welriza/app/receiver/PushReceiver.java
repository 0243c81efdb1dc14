/*
 * Receives the notification and message callbacks from the Alibaba Cloud push SDK. Each one is
 * only written to the debug log; nothing is shown, stored or forwarded. Every entry carries the
 * callback name so log lines can be told apart.
 */
package com.welriza.app.receiver;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.welriza.app.util.LogUtil;

import java.util.Map;

/**
 * 阿里云推送接收
 *
 */
public class PushReceiver extends MessageReceiver {

    /**
     * An instance field built from getClass, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    // 推送通知的回调方法
    @Override
    public void onNotification(Context context, String title, String summary,
                               Map<String, String> extraMap) {
        LogUtil.debug(TAG, "onNotification title=" + title + ", summary=" + summary + ", extra=" + extraMap.toString());
    }

    //应用处于前台时通知到达回调
    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // openType is an int formatted with %s, which prints its plain decimal value.
        LogUtil.debug(TAG, String.format("onNotificationReceivedInApp title=%s, summary=%s, extra=%s, openType=%s, openActivity=%s, openUrl=%s", title, summary, extraMap.toString(), openType, openActivity, openUrl));
    }

    //通知打开回调
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extra) {
        // Here the extras arrive as one string rather than a map, so they are logged as given.
        LogUtil.debug(TAG, String.format("onNotificationOpened title=%s, summary=%s, extra=%s", title, summary, extra));
    }

    //通知删除回调
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        LogUtil.debug(TAG, String.format("onNotificationRemoved messageId=%s", messageId));
    }

    //无动作回调
    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extra) {
        LogUtil.debug(TAG, String.format("onNotificationClickedWithNoAction title=%s, summary=%s, extra=%s", title, summary, extra));
    }

    // 消息到达的回调
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Only the title is logged; the message content is not written out.
        LogUtil.debug(TAG, String.format("onMessage cPushMessage=%s",cPushMessage.getTitle()));
    }
}
