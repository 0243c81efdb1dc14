/*
 * Drives the code tab of the login screen. It switches tabs, types the mobile into that tab's
 * layout, requests a code and signs in with the code the backend recorded. Lookups go through
 * quick_login_layout because the password tab uses the same view ids. Refusals made on the client,
 * such as a short mobile or an empty code, are checked by toast text and a server request count of
 * zero. The risk-control test records earlier requests so that the code is sent only after the
 * captcha dialog reports success.
 */
package com.welriza.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.widget.dialog.RiskControlDialog;
import com.welriza.backend.AccountState;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Sign in with an SMS code on NewLoginActivity's second tab. */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class SmsLoginTest extends BackendTest {

    private AccountState state() {
        return backend.store().area(AccountState.class, null);
    }

    /** Opens the login screen, switches to the code tab, types the mobile and asks for a code. */
    private NewLoginActivity requestCode(String mobile) {
        NewLoginActivity login = PasswordLoginTest.openLogin();
        login.findViewById(R.id.quick_login_btn).performClick();
        ((EditText) login.findViewById(R.id.quick_login_layout).findViewById(R.id.et_mobile)).setText(mobile);
        // Pressing send here, before any code exists, is what every caller relies on to start the
        // request.
        sendButton(login).performClick();
        return login;
    }

    private static Button sendButton(NewLoginActivity login) {
        return login.findViewById(R.id.quick_login_layout).findViewById(R.id.btn_send_identify);
    }

    /**
     * The agreement box is ticked on every submit, because login is refused without it.
     */
    private void submitCode(NewLoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.quick_login_layout).findViewById(R.id.et_identify)).setText(code);
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void theSentCodeSignsIn() {
        NewLoginActivity login = requestCode("13800000001");
        // Once a code is sent, the button shows a countdown ending in 秒后重发 and is disabled, so it
        // cannot be pressed again during the countdown.
        waitFor(() -> sendButton(login).getText().toString().endsWith("秒后重发"));
        assertFalse(sendButton(login).isEnabled());

        submitCode(login, state().smsCodes.get("13800000001"));
        waitFor(login::isFinishing);
        assertTrue(App.getInstance().isLogin());
        assertEquals("10001", App.getInstance().getCurrentUserId());
    }

    @Test
    public void aWrongCodeIsRefused() {
        NewLoginActivity login = requestCode("13800000001");
        waitFor(() -> state().smsCodes.containsKey("13800000001"));
        // Picks a code sure to differ from the issued one: 111111 if the backend issued 000000,
        // otherwise 000000.
        String wrong = state().smsCodes.get("13800000001").equals("000000") ? "111111" : "000000";

        submitCode(login, wrong);
        waitFor(() -> "验证码错误".equals(PasswordLoginTest.toastText()));
        assertFalse(login.isFinishing());
        assertFalse(App.getInstance().isLogin());
    }

    @Test
    public void aBadMobileGetsNoCode() {
        // 1380000 has only seven digits, so the client refuses it with login_mobile_wrong and no
        // request is made.
        requestCode("1380000");
        assertEquals(App.getInstance().getString(R.string.login_mobile_wrong), PasswordLoginTest.toastText());
        assertEquals(0, backend.server().getRequestCount());
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        NewLoginActivity login = PasswordLoginTest.openLogin();
        login.findViewById(R.id.quick_login_btn).performClick();
        ((EditText) login.findViewById(R.id.quick_login_layout).findViewById(R.id.et_mobile)).setText("13800000001");
        submitCode(login, "");
        assertEquals(App.getInstance().getString(R.string.login_identify_hint), PasswordLoginTest.toastText());
        assertEquals(0, backend.server().getRequestCount());
    }

    @Test
    public void riskControlAsksForTheCaptchaThenSends() {
        // Five earlier requests are recorded for this mobile. With that count, asking for a code
        // brings up RiskControlDialog, and no code is stored yet.
        state().smsRequests.put("13800000001", 5);
        NewLoginActivity login = requestCode("13800000001");
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("RiskControlDialog") != null);
        assertFalse(state().smsCodes.containsKey("13800000001"));

        RiskControlDialog dialog = (RiskControlDialog) login.getSupportFragmentManager().findFragmentByTag("RiskControlDialog");
        assertNotNull(dialog);
        // the captcha page answers through its JS bridge
        dialog.new JsBridge().onVerifySuccess(new String[] {"afs-scene", "afs-session", "afs-sig"});
        waitFor(() -> state().smsCodes.containsKey("13800000001"));
        waitFor(() -> "已发送短信验证码".equals(PasswordLoginTest.toastText()));
    }
}
