/*
 * Stand-in for Alibaba Cloud push's CloudPushService (com.aliyun.ams:alicloud-android-push is not
 * served here).
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);

    void checkPushChannelStatus(CommonCallback callback);
}
