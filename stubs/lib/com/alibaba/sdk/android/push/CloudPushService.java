/*
 * Stand-in for Alibaba Cloud push's CloudPushService (com.aliyun.ams:alicloud-android-push is not
 * served here).
 */
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);

    void checkPushChannelStatus(CommonCallback callback);
}
