/*
 * Drives sign-out through the Settings screen and checks three outcomes against the test backend.
 * A confirmed logout clears the app's login state, ends the server session and starts MainActivity
 * with the "logout" action. A logout that cannot reach the server leaves the user signed in and
 * starts nothing. A session closed on the server signs the app out once the Me tab is opened.
 */
package com.welriza.app.activity.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.SignedInBase;
import com.welriza.app.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import prefs.PrefKeys;

/** Log out (Settings "退出登录") and an expired session. */
public class LogoutTest extends SignedInBase {

    /**
     * Reads the stored session token, or the empty string when none is stored; tests hand it to
     * the backend's session store to look up or end that session.
     */
    private String token() {
        return PreferenceUtil.getStringWithDefault(app(), "tokenValue", "");
    }

    /** Signs in, taps "退出登录" in Settings and confirms. */
    private void logOut() {
        signIn("13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_logout));
        // The logout tap opens a confirmation dialog, so the latest dialog Robolectric recorded is
        // that one; its positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks queued on the main looper, so the confirmation's follow-up work has run
        // before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmingLogsOutAndOpensTheHomeToSignIn() {
        // The token is captured before logging out so the backend can afterwards be asked whether
        // that session still exists.
        String token = token();
        logOut();
        // The home screen starts only after the logout request returns, so the test polls until a
        // started activity is queued before taking it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("logout", home.getAction());
        assertFalse(App.getInstance().isLogin());
        assertFalse(PreferenceUtil.isLoggedIn(app()));
        assertNull(backend.store().sessionUser(token));
    }

    @Test
    public void aFailedLogoutKeepsTheUserSignedIn() {
        signIn("13800000001");
        // With the backend stopped, the logout request fails with a connection error, which the
        // screen reports as the "连接失败" toast.
        backend.stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "连接失败".equals(toast()));

        assertTrue(App.getInstance().isLogin());
        // No queued start means the app stayed on Settings instead of going home.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionSignsTheAppOut() {
        signIn("13800000001");
        PreferenceUtil.putBoolean2(app(), PrefKeys.DISCLAIMER_AGREED, true);
        // The server forgets the session while the app still holds its token; opening the Me tab
        // must then bring the app to the signed-out state, which the test polls for.
        backend.store().closeSession(token());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        waitFor(() -> !App.getInstance().isLogin());

        // After the sign-out the current user id is the empty string, not null.
        assertEquals("", App.getInstance().getCurrentUserId());
    }
}
