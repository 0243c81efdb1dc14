/*
 * Builds MainActivity with a chosen intent action and checks three ways into it: tab clicks and a
 * sticky QuizEvent move the tab selection, the expired-login broadcast opens the login screen and
 * logs out, and the exit action finishes the activity at once.
 */
package com.welriza.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.login.NewLoginActivity;

import event.QuizEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home that login, payment and the message centre return to. */
public class MainActivityTest extends BackendTest {

    /**
     * A null action gives a plain launch; setup runs the activity through resume, so its views,
     * receiver and bus subscription are live.
     */
    private MainActivity home(String action) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action)).setup().get();
    }

    @Test
    public void tabsSwitchOnClickAndOnTheMessageCentresEvent() {
        MainActivity home = home(null);
        assertTrue(home.findViewById(R.id.tab_live).isSelected());
        home.findViewById(R.id.tab_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.tab_user).isSelected());

        // A sticky post stays on the bus and also reaches subscribers that register later; idling
        // the looper lets the tab change apply.
        EventBus.getDefault().postSticky(new QuizEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.tab_more).isSelected());
        assertFalse(home.findViewById(R.id.tab_user).isSelected());
    }

    @Test
    public void expiredLoginBroadcastOpensTheLogin() {
        home(null);
        // setPackage limits the broadcast to the app so the home screen's receiver gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("zhixin_logout").setPackage("com.welriza.app"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(App.getInstance().isLogin());
    }

    @Test
    public void exitActionClosesTheApp() {
        assertTrue(home("exit").isFinishing());
    }
}
