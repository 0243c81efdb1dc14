/*
 * WeChat's callback screen: WeChat starts it after a SendAuth request (WechatLoginHandle). It hands
 * the intent to the OpenSDK, and an auth answer is posted on EventBus as Event(10010, data), which
 * ThirdPartyLoginHelper and BindAccountAty wait for: data is the auth code, or "cancel", "deny" or
 * "other" when the user cancelled, refused, or the request failed. Then it closes.
 */
package com.welriza.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // The same app id that WechatLoginHandle registers.
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String data;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    data = ((SendAuth.Resp) resp).code;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    data = "cancel";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    data = "deny";
                    break;
                default:
                    data = "other";
                    break;
            }
            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10010, data));
        }
        finish();
    }
}
