/*
 * Stand-in for the Tencent QQ SDK's Tencent entry point (com.tencent.tauth:qqopensdk is not
 * served here). When the QQ app (com.tencent.mobileqq) is not installed, login reports onError
 * with a "QQ not installed" UiError on the main thread and starts nothing. When it is, login
 * starts QQ's login screen for a result (REQUEST_LOGIN), and onActivityResultData hands QQ's
 * answer (the JSON text in the result's "key_response": openid, access_token, expires_in, and here
 * also the account's unionid and nickname, which UnionInfo and UserInfo then report, as no QQ
 * server is reachable) to the listener: onComplete, or onCancel when QQ was left.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    // Error code this stand-in gives for "QQ not installed".
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static final int REQUEST_LOGIN = 11101;

    // QQ's last login answer, which the UnionInfo and UserInfo stand-ins report from
    public static org.json.JSONObject lastAnswer;

    public int login(Activity activity, String scope, final IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            Intent intent = new Intent().setClassName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
            activity.startActivityForResult(intent.putExtra("scope", scope), REQUEST_LOGIN);
            return 0;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // QQ is not installed: reported below
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", "QQ is not installed"));
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("key_response") == null) {
            listener.onCancel();
            return true;
        }
        try {
            lastAnswer = new org.json.JSONObject(data.getStringExtra("key_response"));
        } catch (org.json.JSONException e) {
            listener.onError(new UiError(-4, "返回数据错误", e.getMessage()));
            return true;
        }
        listener.onComplete(lastAnswer);
        return true;
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
