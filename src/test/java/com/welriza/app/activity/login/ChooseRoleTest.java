/*
 * Clears the role and completeness of user 10001 in the backend store, then signs in with a
 * password so that login lands on the role chooser. The chooser is then driven from there. The
 * second test sets a role again after the chooser is open, so the server already holds a role when
 * confirm is pressed. Started activities are read in queue order, which is why the tip screen is
 * checked before home.
 */
package com.welriza.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A user without a role signs in, chooses one, and gets the complete-profile prompt. */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ChooseRoleTest extends BackendTest {

    /**
     * Pops the oldest started activity not yet read. Each call consumes one, so calls must follow
     * the order in which the app started the screens.
     */
    private Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs the role-less user 10001 in with the password; the role screen opens. */
    private NewChooseRoleAty signInWithoutRole() {
        Store.User user = backend.store().user("10001");
        // Clearing role and is_complete before login is what sends the user to NewChooseRoleAty
        // instead of home.
        user.role = 0;
        user.is_complete = 0;
        NewLoginActivity login = PasswordLoginTest.openLogin();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing marks the end of the sign-in reply, and only then is the next
        // started intent present.
        waitFor(login::isFinishing);
        Intent intent = nextScreen();
        assertEquals(NewChooseRoleAty.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewChooseRoleAty.class, intent).setup().get();
    }

    @Test
    public void theChosenRoleIsStoredAndTheTipFollows() {
        NewChooseRoleAty choose = signInWithoutRole();
        choose.findViewById(R.id.container1).performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        waitFor(choose::isFinishing);

        // Picking container1 and confirming must store role 3 for the user.
        assertEquals(3, backend.store().user("10001").role);
        assertEquals(PerfectInfoTipActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aRoleAlreadyChosenGoesHome() {
        NewChooseRoleAty choose = signInWithoutRole();
        backend.store().user("10001").role = 2;
        choose.findViewById(R.id.container1).performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        waitFor(choose::isFinishing);

        assertEquals("你已选择过身份", PasswordLoginTest.toastText());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
