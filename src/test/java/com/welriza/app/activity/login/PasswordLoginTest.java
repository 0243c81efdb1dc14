/*
 * Covers password sign-in and also holds openLogin and toastText, which the other login tests
 * call. Each test types a mobile and password, optionally ticks the agreement box and presses
 * login. It then waits either for the screen to finish or for a toast. Refusals made on the client
 * are confirmed by a server request count of zero.
 */
package com.welriza.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.function.subject.SubjectManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in with mobile and password on NewLoginActivity's first tab. The WeChat OpenSDK's
 * classes carry no stack map frames; instrumenting them lets Robolectric write the frames.
 */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class PasswordLoginTest extends BackendTest {

    /**
     * Lets NewLoginActivity.start build the intent from a plain host activity, then builds the
     * login screen from that recorded intent. Any extras start adds therefore reach the screen.
     */
    static NewLoginActivity openLogin() {
        NewLoginActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
    }

    /**
     * Reads the latest toast. When it has a custom view, the text comes from that view's
     * R.id.content. Otherwise the plain toast text is used.
     */
    static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.content)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private NewLoginActivity typeAndSubmit(String mobile, String password, boolean agree) {
        NewLoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Without the tick, login stops at the agreement toast and sends nothing, as
        // unticketAgreementSendsNothing checks.
        if (agree) {
            login.findViewById(R.id.checkBox).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void rightPasswordSavesTheUserAndCloses() {
        NewLoginActivity login = typeAndSubmit("13800000001", "123456", true);
        waitFor(login::isFinishing);

        assertTrue(App.getInstance().isLogin());
        // The signed-in user must be saved locally, so the DAO finds user 10001 with its nickname.
        assertEquals("小明", new UserInfoDao(login).queryByUserId("10001").getNickname());
    }

    @Test
    public void signedInUserGetsTheirSubject() {
        // Subjects are loaded and awaited first, so the home screen has a list in which to find
        // the signed-in user's subject.
        SubjectManager.refreshSubjects();
        waitFor(() -> !SubjectManager.getAllSubjects().isEmpty());
        NewLoginActivity login = typeAndSubmit("13800000002", "654321", true);
        waitFor(login::isFinishing);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("数学", ((TextView) home.get().findViewById(R.id.switch_subjects)).getText().toString());
        home.get().findViewById(R.id.tab_user).performClick();
        // Idling the main looper runs the work posted by the tab switch before the user tab's
        // subject view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数学", ((TextView) home.get().findViewById(R.id.tv_current_subject)).getText().toString());
        // off the event bus: a later test's subject events must not reach this page
        home.pause().stop().destroy();
    }

    @Test
    public void wrongPasswordShowsTheMessage() {
        NewLoginActivity login = typeAndSubmit("13800000001", "000000", true);
        waitFor(() -> "密码错误".equals(toastText()));
        // A wrong password leaves the login screen open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void unknownMobileSaysTheAccountDoesNotExist() {
        typeAndSubmit("13900000009", "123456", true);
        waitFor(() -> "账号不存在".equals(toastText()));
    }

    @Test
    public void unticketAgreementSendsNothing() {
        typeAndSubmit("13800000001", "123456", false);
        assertEquals("请勾选《星云用户协议》和《隐私政策》", toastText());
        assertEquals(0, backend.server().getRequestCount());
    }

    @Test
    public void emptyPasswordAsksForIt() {
        typeAndSubmit("13800000001", "", true);
        assertEquals(App.getInstance().getString(R.string.login_password), toastText());
        assertEquals(0, backend.server().getRequestCount());
    }
}
