/*
 * Opens the reset screen from the login screen with a mobile already typed, fills in the code and
 * new password, then checks the store, the login state and the toasts. The successful path reads
 * the SMS code the backend recorded rather than a fixed value. The failing paths check that the
 * stored password stays 123456, that a toast names the refusal, or that no request reached the
 * server. After a successful reset it also opens the phone-change screen to show that the app now
 * holds the user's mobile.
 */
package com.welriza.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.setting.ChangePhoneNumberAty;
import com.welriza.backend.AccountState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Forgot password, from the login screen; the new password then signs the user in. */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ForgotPasswordTest extends BackendTest {

    /**
     * The backend's account area, where smsCodes holds the code issued for each mobile.
     */
    private AccountState state() {
        return backend.store().area(AccountState.class, null);
    }

    private Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the mobile on the login screen and taps "forgot password". */
    private ResetPwdActivity openReset(String mobile) {
        NewLoginActivity login = PasswordLoginTest.openLogin();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        login.findViewById(R.id.tv_forgetpwd).performClick();
        // The reset screen is built from the intent the login screen started, so it arrives
        // carrying the typed mobile.
        return Robolectric.buildActivity(ResetPwdActivity.class, nextScreen()).setup().get();
    }

    private void submit(ResetPwdActivity reset, String code, String password) {
        ((EditText) reset.findViewById(R.id.et_identify)).setText(code);
        ((EditText) reset.findViewById(R.id.et_password)).setText(password);
        reset.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void theCodeSetsTheNewPasswordAndSignsIn() {
        ResetPwdActivity reset = openReset("13800000001");
        assertEquals("13800000001", ((EditText) reset.findViewById(R.id.et_mobile)).getText().toString());
        reset.findViewById(R.id.btn_send_identify).performClick();
        // The code request completes asynchronously. Waiting until the store holds a code for this
        // mobile keeps the submit from running before one exists.
        waitFor(() -> state().smsCodes.containsKey("13800000001"));
        submit(reset, state().smsCodes.get("13800000001"), "newpass1");
        waitFor(reset::isFinishing);

        assertEquals("newpass1", backend.store().userByMobile("13800000001").password);
        assertTrue(App.getInstance().isLogin());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // A successful reset also sends a broadcast with the finish_me action; only its presence
        // is checked.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "finish_me".equals(i.getAction())));
        // the user is known: changing the phone number asks for a code to the masked number
        Robolectric.buildActivity(ChangePhoneNumberAty.class).setup();
        // The phone-change screen shows a dialog on setup. Its tip must name the mobile with the
        // middle four digits masked: 13800000001 becomes 138****0001.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip);
        assertTrue(tip.getText().toString().contains("手机号138****0001发送"));
    }

    @Test
    public void aWrongCodeKeepsThePassword() {
        ResetPwdActivity reset = openReset("13800000001");
        // 000000 is submitted as a code that does not match the issued one, so the seeded password
        // must remain.
        submit(reset, "000000", "newpass1");
        waitFor(() -> App.getInstance().getString(R.string.identify_tip_3).equals(PasswordLoginTest.toastText()));
        assertEquals("123456", backend.store().userByMobile("13800000001").password);
    }

    @Test
    public void anUnknownMobileIsRefused() {
        ResetPwdActivity reset = openReset("13900000999");
        submit(reset, "000000", "newpass1");
        waitFor(() -> "用户不存在".equals(PasswordLoginTest.toastText()));
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        ResetPwdActivity reset = openReset("13800000001");
        submit(reset, "", "newpass1");
        assertEquals("请填写验证码", PasswordLoginTest.toastText());
        // An empty code is refused on the client, so the server request count stays at zero.
        assertEquals(0, backend.server().getRequestCount());
    }
}
