/*
 * Tests changing the phone number from Settings. AccountState in the backend store holds the sent
 * codes, the monthly change time, the verified set and the wrong-code counts. The flow has two
 * stages: a dialog checks a code sent to the current number, then the screen's form takes the new
 * number, a code sent to it and the password. tapChangePhone stops at the Settings tap, open goes
 * on to build the change screen from the started intent, and fillForm runs the whole path. This
 * lets each test vary one input or one piece of stored state.
 */
package com.welriza.app.activity.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.SignedInBase;
import com.welriza.backend.AccountState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Change phone number (Settings "修改手机号"). */
public class ChangePhoneNumberAtyTest extends SignedInBase {

    /**
     * OLD is the number user 10001 signs in with; NEW is the number the account should move to.
     */
    private static final String OLD = "13800000001";
    private static final String NEW = "13900000009";

    private AccountState state() {
        return backend.store().area(AccountState.class, null);
    }

    /** Signs in and taps "修改手机号" in Settings; returns the settings screen. */
    private SettingActivity tapChangePhone() {
        signIn(OLD);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_change_phone_number));
        return settings;
    }

    private ChangePhoneNumberAty open() {
        tapChangePhone();
        // The change screen is not started at once (the monthly limit is checked first, as the
        // refusal test shows), so the test polls for the intent.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChangePhoneNumberAty.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePhoneNumberAty.class, next).setup().get();
    }

    /** Sends the code to the current phone from the check dialog and types it (or a wrong one). */
    private Dialog checkCurrentPhone(boolean right) {
        // The check dialog opens with the change screen, so the latest dialog is the one to use.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_send).performClick();
        waitFor(() -> state().smsCodes.containsKey(OLD));
        String code = state().smsCodes.get(OLD);
        ((EditText) dialog.findViewById(R.id.edittext)).setText(right ? code : code.equals("000000") ? "111111" : "000000");
        dialog.findViewById(R.id.btn_confirm).performClick();
        return dialog;
    }

    /** Passes the current-phone check and fills the form with the new number, its code and password. */
    private ChangePhoneNumberAty fillForm(String password) {
        ChangePhoneNumberAty screen = open();
        Dialog dialog = checkCurrentPhone(true);
        // The dialog closes only when the current-phone check passes, and the form is filled only
        // after that.
        waitFor(() -> !dialog.isShowing());
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(NEW);
        screen.findViewById(R.id.btn_send_identify).performClick();
        waitFor(() -> state().smsCodes.containsKey(NEW));
        ((EditText) screen.findViewById(R.id.et_identify)).setText(state().smsCodes.get(NEW));
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_confirm).performClick();
        return screen;
    }

    @Test
    public void theAccountMovesToTheNewNumberAndLogsOut() {
        fillForm("123456");
        waitFor(() -> "手机号修改成功，请使用新账号重新登录".equals(toast()));

        // A successful change moves user 10001's mobile in the store to NEW.
        assertEquals(NEW, backend.store().user("10001").mobile);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The app returns to the home screen with the action logout, and the toast above asks for
        // a new sign-in.
        assertEquals("logout", home.getAction());
    }

    @Test
    public void aSecondChangeInTheMonthIsRefusedInSettings() {
        // A change time of now, in seconds, marks this month's chance as used before Settings is
        // even tapped.
        state().mobileChangedAt.put("10001", System.currentTimeMillis() / 1000);
        tapChangePhone();
        waitFor(() -> "您本月修改手机号的机会已用完，请下个月再试".equals(toast()));

        // No screen is started once the monthly limit is reached.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aWrongCurrentPhoneCodeKeepsTheCheckOpen() {
        open();
        Dialog dialog = checkCurrentPhone(false);
        waitFor(() -> "验证码错误".equals(toast()));

        assertTrue(dialog.isShowing());
        // After a wrong code user 10001 is not added to mobileVerified, so the form stage stays
        // closed.
        assertFalse(state().mobileVerified.contains("10001"));
    }

    @Test
    public void tooManyWrongCodesStopTheCheck() {
        open();
        // Five wrong codes are recorded after the screen opens and before send is tapped, so the
        // send request itself hits the limit.
        state().wrongMobileCodes.put("10001", 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "验证码输入错误次数过多，为了账号安全已禁止更换手机号，请15分钟后再试".equals(toast()));

        // The send button is disabled, but the dialog stays open.
        assertFalse(dialog.findViewById(R.id.btn_send).isEnabled());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        fillForm("999999");
        waitFor(() -> "密码错误".equals(toast()));

        assertEquals(OLD, backend.store().user("10001").mobile);
    }

    @Test
    public void aShortPasswordIsNotSent() {
        fillForm("ab");

        assertEquals("密码需为6-16位字母或数字", toast());
        // The current-phone check did pass, so the user is in mobileVerified. The 2-character
        // password is still refused on the device because the rule is 6 to 16 characters, so the
        // mobile is unchanged.
        assertTrue(state().mobileVerified.contains("10001"));
        assertEquals(OLD, backend.store().user("10001").mobile);
    }
}
