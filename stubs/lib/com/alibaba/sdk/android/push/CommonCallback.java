/*
 * Stand-in for Alibaba Cloud push's CommonCallback (com.aliyun.ams:alicloud-android-push is not
 * served here).
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
