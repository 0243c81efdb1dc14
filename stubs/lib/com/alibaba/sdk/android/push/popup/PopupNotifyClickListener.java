/*
 * Stand-in for Alibaba Cloud push's PopupNotifyClickListener (the SDK is not served here).
 */
package com.alibaba.sdk.android.push.popup;

import java.util.Map;

public interface PopupNotifyClickListener {

    void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
