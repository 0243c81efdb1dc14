/*
 * Covers changing the password from Settings. openAndSendCode signs in, follows the
 * change-password entry to ResetPwdActivity, asks for an SMS code and waits until the backend
 * holds one and the send button is disabled. submit types the code and new password and taps
 * confirm. The tests compare the backend's stored password, which starts as "123456", after a
 * correct code, a wrong code and a too-short password.
 */
package com.welriza.app.activity.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welriza.app.R;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.user.SignedInBase;
import com.welriza.backend.AccountState;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Change password (Settings "修改密码"). */
public class ResetPwdActivityTest extends SignedInBase {

    /** Signs in, taps "修改密码" in Settings and asks for the SMS code on the opened screen. */
    private ResetPwdActivity openAndSendCode() {
        signIn("13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_changepwd));
        // The tap only queues the start intent; the screen is built from that same intent so it
        // gets whatever extras Settings added.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
        ResetPwdActivity screen = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
        screen.findViewById(R.id.btn_send_identify).performClick();
        // Both conditions matter: submit needs the code to exist on the backend, and the disabled
        // button shows the screen treated the send as successful.
        waitFor(() -> code() != null && !screen.findViewById(R.id.btn_send_identify).isEnabled());
        return screen;
    }

    private String code() {
        // The backend keeps the last code sent per phone number; null until one has been
        // requested.
        return backend.store().area(AccountState.class, null).smsCodes.get("13800000001");
    }

    private void submit(ResetPwdActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.et_identify)).setText(code);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void theNewPasswordIsSetAndLoginOpens() {
        ResetPwdActivity screen = openAndSendCode();
        submit(screen, code(), "abc123");
        waitFor(screen::isFinishing);

        assertEquals("密码修改成功", toast());
        assertEquals("abc123", backend.store().user("10001").password);
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with from set to "re_login".
        assertEquals("re_login", login.getStringExtra("from"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        ResetPwdActivity screen = openAndSendCode();
        // Picks a six-digit code that differs from the real one whatever the backend generated.
        String wrong = code().equals("000000") ? "111111" : "000000";
        submit(screen, wrong, "abc123");
        waitFor(() -> "验证码错误，请重新输入".equals(toast()));

        assertFalse(screen.isFinishing());
        assertEquals("123456", backend.store().user("10001").password);
    }

    @Test
    public void aShortPasswordIsNotSent() {
        ResetPwdActivity screen = openAndSendCode();
        // The length check runs before any request, so the toast is there at once, with no wait.
        submit(screen, code(), "ab");

        assertEquals("密码需为6-16位字母或数字", toast());
        // Confirm stays enabled after the refusal so the password can be corrected and sent again.
        assertTrue(screen.findViewById(R.id.btn_confirm).isEnabled());
        assertEquals("123456", backend.store().user("10001").password);
    }
}
