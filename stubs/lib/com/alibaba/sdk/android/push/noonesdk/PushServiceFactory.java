/*
 * Stand-in for Alibaba Cloud push's PushServiceFactory (com.aliyun.ams:alicloud-android-push is
 * not served here). Its push service reaches no server: registering the device, turning the push
 * channel on or off succeed at once and are remembered; checkPushChannelStatus answers "on" or "off".
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final CloudPushService service = new CloudPushService() {

        private boolean channelOn = true;

        private boolean registered;

        @Override
        public void register(Context context, CommonCallback callback) {
            registered = true;
            if (callback != null) {
                callback.onSuccess(context.getPackageName());
            }
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            channelOn = true;
            if (callback != null) {
                callback.onSuccess("on");
            }
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            channelOn = false;
            if (callback != null) {
                callback.onSuccess("off");
            }
        }

        @Override
        public void checkPushChannelStatus(CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess(channelOn ? "on" : "off");
            }
        }
    };

    /** Nothing to start: no push server is reached. */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
