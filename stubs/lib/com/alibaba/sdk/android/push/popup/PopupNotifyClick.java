/*
 * Stand-in for Alibaba Cloud push's PopupNotifyClick (the SDK is not served here). It handles the
 * intent that opens the activity from a vendor-channel notification: when the intent carries a
 * notification ("title" and "summary" string extras), the listener gets them with the other
 * string extras; any other intent is left alone.
 */
package com.alibaba.sdk.android.push.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PopupNotifyClick {

    private final PopupNotifyClickListener listener;

    public PopupNotifyClick(PopupNotifyClickListener listener) {
        this.listener = listener;
    }

    public void onCreate(Activity activity, Intent intent) {
        if (intent == null || listener == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        if (title == null || summary == null) {
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !"title".equals(key) && !"summary".equals(key)) {
                extraMap.put(key, (String) value);
            }
        }
        listener.onSysNoticeOpened(title, summary, extraMap);
    }
}
