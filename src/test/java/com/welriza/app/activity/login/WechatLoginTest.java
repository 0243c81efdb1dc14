/*
 * Signs in with WeChat. After the icon is tapped, the test builds WXEntryActivity and passes it a
 * SendAuth response carrying a code, as WeChat does through its callback screen. If the store
 * already holds a wechat auth record for the unionid, the login finishes and goes home. Otherwise
 * a bind dialog opens. There the test asks for a code for a mobile and confirms with the code the
 * backend recorded. A cancelled response must send no request at all.
 */
package com.welriza.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.widget.dialog.CommonIdentifyDialog;
import com.welriza.app.wxapi.WXEntryActivity;
import com.welriza.backend.AccountState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sign in with WeChat (and bind the WeChat account to a phone's account). */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class WechatLoginTest extends BackendTest {

    private AccountState state() {
        return backend.store().area(AccountState.class, null);
    }

    /** Taps the WeChat icon (agreement ticked) and answers as WeChat does, through its callback screen. */
    private NewLoginActivity signInWithWechat(String code) {
        NewLoginActivity login = PasswordLoginTest.openLogin();
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.iv_wechat_login).performClick();
        // A fresh WXEntryActivity receives the response, while the login screen is still open and
        // goes on to finish or to show the bind dialog.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
        return login;
    }

    static CommonIdentifyDialog bindDialog(NewLoginActivity login) {
        // Idles the main looper so that a dialog shown by posted work is attached. It then returns
        // the fragment tagged zx_bottom_full_dialog, or null if none exists yet, so callers can
        // poll it with waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        return (CommonIdentifyDialog) login.getSupportFragmentManager().findFragmentByTag("zx_bottom_full_dialog");
    }

    /** In the bind dialog: types the mobile, asks for its code and confirms with it. */
    static void confirmBind(BackendTest test, AccountState state, CommonIdentifyDialog dialog, String mobile) {
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.et_mobile)).setText(mobile);
        view.findViewById(R.id.btn_send_identify).performClick();
        // This loop only idles the main looper, for at most ten seconds of wall time. It then
        // moves on even if no code arrived. In that case smsCodes.get yields null and the code
        // field ends up empty.
        long end = System.currentTimeMillis() + 10000;
        while (!state.smsCodes.containsKey(mobile) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) view.findViewById(R.id.et_identify)).setText(state.smsCodes.get(mobile));
        view.findViewById(R.id.btn_confirm).performClick();
    }

    private Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aBoundWechatSignsInAndGoesHome() {
        AccountState.Auth auth = new AccountState.Auth();
        auth.id = 99;
        auth.user_id = "10001";
        auth.type = "wechat";
        auth.unionid = "wx-union-new";
        // The record links unionid wx-union-new to user 10001 under id 99, so this WeChat account
        // counts as bound and login goes straight home.
        state().auths.put(auth.id, auth);

        NewLoginActivity login = signInWithWechat("wx-code-new");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(App.getInstance().isLogin());
        assertEquals("10001", App.getInstance().getCurrentUserId());
    }

    @Test
    public void anUnboundWechatIsBoundToThePhonesAccount() {
        NewLoginActivity login = signInWithWechat("wx-code-new");
        waitFor(() -> bindDialog(login) != null);
        confirmBind(this, state(), bindDialog(login), "13800000001");
        waitFor(login::isFinishing);

        // The first wechat auth in the store must now belong to the mobile's user, 10001, and
        // carry the unionid WeChat returned.
        AccountState.Auth auth = state().auths.values().stream().filter(a -> "wechat".equals(a.type)).findFirst().get();
        assertEquals("10001", auth.user_id);
        assertEquals("wx-union-new", auth.unionid);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void withoutWechatTheAppSaysSo() {
        NewLoginActivity login = PasswordLoginTest.openLogin();
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.iv_wechat_login).performClick();
        // Here the tap ends at this toast, with no callback screen involved.
        assertEquals("请先安装微信客户端", PasswordLoginTest.toastText());
    }

    @Test
    public void aCancelledAuthSendsNothing() {
        NewLoginActivity login = PasswordLoginTest.openLogin();
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.iv_wechat_login).performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        // After the cancelled response, posted work is allowed to run before the count is read, so
        // a late request would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backend.server().getRequestCount());
        assertNotNull(login);
    }
}
