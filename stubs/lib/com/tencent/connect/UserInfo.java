/*
 * Stand-in for the Tencent QQ SDK's UserInfo request (com.tencent.tauth:qqopensdk is not served
 * here). No QQ server is reachable: the request reports (on the main thread) the nickname that QQ's
 * login answer carried for the token's openid (see Tencent), else onError.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                org.json.JSONObject answer = com.tencent.tauth.Tencent.lastAnswer;
                if (answer != null && token.getOpenId() != null && token.getOpenId().equals(answer.optString("openid"))
                        && answer.has("nickname")) {
                    try {
                        listener.onComplete(new org.json.JSONObject().put("ret", 0).put("openid", token.getOpenId())
                                .put("nickname", answer.optString("nickname")));
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
                listener.onError(new UiError(-1, "网络不可用", "QQ server is not reachable"));
            }
        });
    }
}
