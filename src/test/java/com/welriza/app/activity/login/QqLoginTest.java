/*
 * Signs in with QQ without a real QQ app. The test registers a package under QQ's name, taps the
 * QQ icon, takes the activity started for a result and answers it with a JSON response. The
 * response carries openid, access token, expiry, unionid and nickname. The first test expects
 * unionid qq-union-10002 to sign in user 10002 and go home. With no QQ package installed, an error
 * dialog is shown and the login screen stays open.
 */
package com.welriza.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;

/** Sign in with QQ; an unbound QQ account is bound to the phone's account, or one is made. */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class QqLoginTest extends BackendTest {

    private AccountState state() {
        return backend.store().area(AccountState.class, null);
    }

    private Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the QQ icon with QQ installed and answers as QQ's login screen does. */
    private NewLoginActivity signInWithQq(String unionid, String nickname) {
        // Installing a PackageInfo with QQ's package name makes the package manager report QQ as
        // present. withoutQqTheErrorIsShown skips this step.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        NewLoginActivity login = PasswordLoginTest.openLogin();
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.iv_qq_login).performClick();
        // The intent the login screen started for a result; it is used only to match the answer to
        // that request.
        Intent qqScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        Intent answer = new Intent().putExtra("key_response", "{\"openid\":\"QQOPENID\",\"access_token\":\"qq-token\","
                + "\"expires_in\":\"7776000\",\"unionid\":\"" + unionid + "\",\"nickname\":\"" + nickname + "\"}");
        // Delivering the result through the shadow runs the login screen's result handling with
        // RESULT_OK and the JSON under key_response.
        shadowOf(login).receiveResult(qqScreen, Activity.RESULT_OK, answer);
        return login;
    }

    @Test
    public void aBoundQqSignsInAndGoesHome() {
        NewLoginActivity login = signInWithQq("qq-union-10002", "王老师的QQ");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(App.getInstance().isLogin());
        assertEquals("10002", App.getInstance().getCurrentUserId());
    }

    @Test
    public void withoutQqTheErrorIsShown() {
        NewLoginActivity login = PasswordLoginTest.openLogin();
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.iv_qq_login).performClick();
        // Idling the main looper lets posted work run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("QQ是登录出错", dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().contains("未安装QQ"));
        assertFalse(login.isFinishing());
    }
}
