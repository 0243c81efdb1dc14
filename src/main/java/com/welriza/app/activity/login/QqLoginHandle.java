/*
 * Runs QQ login through the Tencent SDK, then fetches the union ID and the user profile in two
 * parallel requests and hands both to a LoginCallback. login resets the stored values, shows a
 * progress dialog and starts the SDK flow. The hosting activity must forward its onActivityResult
 * here so the SDK can deliver the result to uiListener. After success, the openId field receives
 * the unionid and the accessToken field receives the profile response text, and the callback fires
 * from whichever request finds both fields filled.
 */
package com.welriza.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.util.LogUtil;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginHandle {

    private final String TAG = "ThirdParty_Login";

    /**
     * Application context used for the SDK requests; activity is kept for the login call, the
     * liveness checks and the error dialog.
     */
    private Context context;
    private BaseActivity activity;
    private final String appId = "YOUR_QQ_APP_ID";
    /**
     * Ends up holding the unionid from the union info request.
     */
    private String openId;
    /**
     * Ends up holding the user info response as text.
     */
    private String accessToken;
    private Tencent tencent;
    private LoginCallback callback;
    private ZXProgressDialog progressDialog;

    public QqLoginHandle(BaseActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.tencent = Tencent.createInstance(appId, context);
        this.progressDialog = new ZXProgressDialog(activity);
        this.progressDialog.setCancelable(true);
    }

    /**
     * Clearing both fields first keeps the callback from firing with values left over from an
     * earlier login.
     */
    public void login(LoginCallback callback) {
        openId = "";
        accessToken = "";
        progressDialog.show();
        tencent.login(activity, "get_user_info", uiListener);
        this.callback = callback;
    }

    /**
     * Must be called from the host activity's onActivityResult; it routes the SDK's result into
     * uiListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    /**
     * openId carries the unionid and accessToken the user info response text, both non-empty when
     * this is called.
     */
    public interface LoginCallback {
        void onLoginResult(String openId, String accessToken);
    }

    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onCancel() {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            progressDialog.dismiss();
            LogUtil.debug(TAG, "qq login cancel");
        }

        @Override
        public void onComplete(Object response) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // isDestroyed exists only from API 17, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }

            LogUtil.debug(TAG, "qq login complete");
            try {
                // The local openId and accessToken shadow the fields, which stay empty until the
                // two requests below fill them.
                JSONObject res = (JSONObject) response;
                String openId = res.getString("openid");
                String accessToken = res.getString("access_token");
                String expirest = res.getString("expires_in");

                // Storing the token on the Tencent instance lets getQQToken return a token that
                // the UnionInfo and UserInfo requests use.
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, expirest);

                // get unionId Of QQ.
                QQToken qqToken = tencent.getQQToken();
                UnionInfo unionInfo = new UnionInfo(context, qqToken);
                unionInfo.getUnionId(new IUiListener() {
                    @Override
                    public void onCancel() {
                        LogUtil.debug(TAG, "qq unionInfo cancel");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete(Object response) {
                        LogUtil.debug(TAG, "qq unionInfo = " + response.toString());
                        try {
                            JSONObject object = (JSONObject) response;
                            // If unionid is missing, the field stays empty and the callback below
                            // does not fire.
                            QqLoginHandle.this.openId = object.getString("unionid");
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        // Fires only if the user info request has already stored its text;
                        // otherwise that request's completion triggers the callback.
                        if (!TextUtils.isEmpty(QqLoginHandle.this.openId) &&
                                !TextUtils.isEmpty(QqLoginHandle.this.accessToken)) {
                            if (callback != null) {
                                callback.onLoginResult(QqLoginHandle.this.openId,
                                        QqLoginHandle.this.accessToken);
                            }
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        LogUtil.debug(TAG, "qq unionInfo error = " + uiError.toString());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onWarning(int i) {}
                });

                // get user info of QQ.
                UserInfo userInfo = new UserInfo(context, qqToken);
                userInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onCancel() {
                        LogUtil.debug(TAG, "qq userinfo cancel");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete(Object response) {
                        LogUtil.debug(TAG, "qq userinfo = " + response.toString());
                        // This dialog dismissal happens whichever of the two requests finishes
                        // first.
                        progressDialog.dismiss();
                        // The whole response text goes into the accessToken field, which is what
                        // the callback receives as accessToken.
                        QqLoginHandle.this.accessToken = response.toString();
                        if (!TextUtils.isEmpty(QqLoginHandle.this.openId) &&
                                !TextUtils.isEmpty(QqLoginHandle.this.accessToken)) {
                            if (callback != null) {
                                callback.onLoginResult(QqLoginHandle.this.openId,
                                        QqLoginHandle.this.accessToken);
                            }
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        LogUtil.debug(TAG, "qq userinfo error = " + uiError.toString());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onWarning(int i) {}
                });

            } catch (Exception e) {
                // Reached if the response is not a JSONObject or lacks openid, access_token or
                // expires_in; no callback follows.
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }

        @Override
        public void onError(UiError error) {
            LogUtil.debug(TAG, "qq login error : " + error.toString());
            progressDialog.dismiss();
            // Shows the SDK's error code, message and detail in a dialog, whereas a cancel only
            // logs.
            new MaterialDialog.Builder(activity)
                    .title("QQ是登录出错")
                    .content(String.format("错误码：%s\nmsg: %s\ndetail: %s",
                            error.errorCode, error.errorMessage, error.errorDetail))
                    .positiveText("确定")
                    .show();
        }

        @Override
        public void onWarning(int i) {}
    };
}
