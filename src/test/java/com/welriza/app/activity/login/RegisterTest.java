/*
 * Walks the three-page registration pager opened from the login screen: role first, then nickname,
 * then mobile with code and password. Views are looked up inside each page, because pages reuse
 * ids such as btn_confirm. findViewById on the activity would return only the first match. The
 * successful test uses the SMS code the backend recorded and finds the new user in the store. It
 * expects the tip screen, then home, then the finish_me broadcast. The failing tests check that no
 * code is issued, no user is made or no request is sent.
 */
package com.welriza.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.backend.AccountState;
import com.welriza.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Register in three steps (role, nickname, phone with code and password). */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class RegisterTest extends BackendTest {

    /**
     * The backend's account area, whose smsCodes map holds the code issued for each mobile.
     */
    private AccountState state() {
        return backend.store().area(AccountState.class, null);
    }

    private Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The register step (pager page) that holds the view with this id. */
    private static View page(NewRegisterActivity register, int id) {
        // Climbs the parents of the view until the next parent up is the ViewPager, and returns
        // that ancestor, which is the page itself. A view outside the pager throws a
        // NullPointerException once the climb passes the root.
        View view = register.findViewById(id);
        ViewParent parent = view.getParent();
        while (!(parent.getParent() instanceof androidx.viewpager.widget.ViewPager)) {
            parent = parent.getParent();
        }
        return (View) parent;
    }

    /** From the login screen's "register": picks the role, agrees, names the user and opens the phone step. */
    private NewRegisterActivity roleAndNickname(String nickname) {
        NewLoginActivity login = PasswordLoginTest.openLogin();
        login.findViewById(R.id.tv_register).performClick();
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class, nextScreen()).setup().get();
        View roles = page(register, R.id.container1);
        // Waiting until the role view has a click listener ensures the click actually picks the
        // role.
        waitFor(() -> roles.findViewById(R.id.container1).hasOnClickListeners());
        roles.findViewById(R.id.container1).performClick();
        roles.findViewById(R.id.checkBox).performClick();
        roles.findViewById(R.id.btn_confirm).performClick();
        // The nickname page is found through its own field, so its confirm button is pressed
        // rather than the role page's.
        View names = page(register, R.id.et_nickname);
        ((EditText) names.findViewById(R.id.et_nickname)).setText(nickname);
        names.findViewById(R.id.btn_confirm).performClick();
        return register;
    }

    private void phoneStep(NewRegisterActivity register, String mobile, String code, String password) {
        View phone = page(register, R.id.et_password);
        ((EditText) phone.findViewById(R.id.et_mobile)).setText(mobile);
        // A null code means: request one and use the code the backend recorded. Any other value is
        // typed as given, for example 000000 to test a wrong code.
        if (code == null) {
            phone.findViewById(R.id.btn_send_identify).performClick();
            waitFor(() -> state().smsCodes.containsKey(mobile));
            code = state().smsCodes.get(mobile);
        }
        ((EditText) phone.findViewById(R.id.et_identify)).setText(code);
        ((EditText) phone.findViewById(R.id.et_password)).setText(password);
        phone.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void threeStepsMakeTheAccountAndSignIn() {
        NewRegisterActivity register = roleAndNickname("新同学");
        phoneStep(register, "13900000555", null, "abc12345");
        // Registration ends by starting a screen, so the test waits until one is queued rather
        // than for the activity to finish.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Store.User user = backend.store().userByMobile("13900000555");
        assertEquals("新同学", user.nickname);
        assertEquals("abc12345", user.password);
        assertTrue(App.getInstance().isLogin());
        Intent tip = nextScreen();
        assertEquals(PerfectInfoTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "finish_me".equals(i.getAction())));
    }

    @Test
    public void aRegisteredMobileGetsNoCode() {
        NewRegisterActivity register = roleAndNickname("新同学");
        View phone = page(register, R.id.et_password);
        ((EditText) phone.findViewById(R.id.et_mobile)).setText("13800000001");
        phone.findViewById(R.id.btn_send_identify).performClick();
        waitFor(() -> "该手机号已存在".equals(PasswordLoginTest.toastText()));
        // A refused mobile must leave no code in the store for that number.
        assertNull(state().smsCodes.get("13800000001"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        NewRegisterActivity register = roleAndNickname("新同学");
        phoneStep(register, "13900000556", "000000", "abc12345");
        waitFor(() -> App.getInstance().getString(R.string.identify_tip_3).equals(PasswordLoginTest.toastText()));
        assertNull(backend.store().userByMobile("13900000556"));
    }

    @Test
    public void aShortPasswordIsNotSent() {
        NewRegisterActivity register = roleAndNickname("新同学");
        // abc has only three characters, so the client refuses it with login_password_wrong before
        // sending anything.
        phoneStep(register, "13900000557", "123456", "abc");
        assertEquals(App.getInstance().getString(R.string.login_password_wrong), PasswordLoginTest.toastText());
        assertEquals(0, backend.server().getRequestCount());
    }
}
