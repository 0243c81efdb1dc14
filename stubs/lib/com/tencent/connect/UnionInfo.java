/*
 * Stand-in for the Tencent QQ SDK's UnionInfo request (com.tencent.tauth:qqopensdk is not served
 * here). No QQ server is reachable, so the request reports onError on the main thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UnionInfo {

    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "网络不可用", "QQ server is not reachable"));
            }
        });
    }
}
