/*
 * Starts a WeChat authorization request with user-info scope. The constructor registers the app ID
 * with the SDK, and a cancelable progress dialog is shown while the request is out. The class
 * never dismisses that dialog itself; callers do so through dismissProgress once they handle the
 * response.
 */
package com.welriza.app.activity.login;

import android.content.Context;
import android.widget.Toast;

import com.welriza.app.activity.App;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

public class WechatLoginHandle {

    private final String TAG = "ThirdParty_Login";
    private final String APP_ID = "YOUR_WECHAT_APP_ID";

    private final IWXAPI wxApi;
    private ZXProgressDialog progressDialog;

    public WechatLoginHandle(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        wxApi.registerApp(APP_ID);
        progressDialog = new ZXProgressDialog(context);
        progressDialog.setCancelable(true);
    }

    public void dismissProgress() {
        progressDialog.dismiss();
    }

    public void startWechatLogin() {
        if (!wxApi.isWXAppInstalled()) {
            App.getInstance().showToastIcon("请先安装微信客户端", Toast.LENGTH_SHORT);
        } else {
            progressDialog.show();
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Appends a random number from 0 to 999, giving state values such as
            // "wechat_login417".
            req.state = "wechat_login" + (new SecureRandom().nextInt(1000));
            wxApi.sendReq(req);
        }
    }
}
