/*
 * Drives MainActivity under Robolectric to check the Me tab against the backend's MeState for user
 * 10001. It covers the profile and counters, the login redirect without a stored consent, the
 * daily check-in, the card staying hidden after check-in, check-in after a recreate, the unread
 * dot and a refused second check-in. Most tests sign in first and open the tab with click, which
 * clears the debounce and idles the looper. Every value that arrives from an asynchronous load is
 * awaited with waitFor or await before any assertion.
 */
package com.welriza.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.user.message.MessageActivity;
import com.welriza.app.network.ApiClient;
import com.welriza.backend.MeState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import api.UserApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Me tab (through MainActivity) and the daily check-in. */
public class MeTabTest extends MeTestBase {

    /**
     * Each call builds and starts a new MainActivity and selects the user tab, so a second call
     * reloads the Me data from the backend.
     */
    private MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        return main;
    }

    @Test
    public void signedInUserSeesProfileAndProtons() {
        signIn();
        MainActivity main = meTab();
        // The expected count is read from the backend store rather than written into the test, so
        // it follows whatever the store holds for 10001.
        int protons = MeState.of(backend.store()).protons("10001");
        TextView proton = main.findViewById(R.id.tv_proton);
        // The label fills in only after the Me data loads; its format is the label, two spaces,
        // then the number.
        waitFor(() -> proton.getText().toString().equals("质子  " + protons));
        assertEquals("138****0001", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals("中子  36", ((TextView) main.findViewById(R.id.tv_neutron)).getText().toString());
    }

    @Test
    public void withoutConsentAnEntryOpensLogin() {
        // No signIn here, so neither the disclaimer consent nor a login is stored.
        MainActivity main = meTab();
        click(main.findViewById(R.id.iv_setting));
        // next() polls the started-activity queue for up to 50 rounds of 100 ms.
        assertEquals(NewLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void checkInStoresTheDayAndGivesTheAward() {
        signIn();
        MeState me = MeState.of(backend.store());
        // a user who has never checked in
        me.signins.remove("10001");
        // Baseline, so the award can be checked as a difference.
        int before = me.protons("10001");
        MainActivity main = meTab();
        View card = main.findViewById(R.id.signin_card);
        // The card shows only once the Me data has loaded and reports no check-in for the day.
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        click(card);
        waitForToast("签到成功");
        assertEquals(View.GONE, card.getVisibility());
        // Locale.US keeps the digits ASCII whatever the device locale, so the string matches the
        // stored day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(me.signins.get("10001").contains(today));
        // The award is added exactly once: before + signinAwardProton.
        assertEquals(before + me.signinAwardProton, me.protons("10001"));

        // checked in today: the card stays hidden when the tab shows the user again
        MainActivity again = meTab();
        TextView proton = again.findViewById(R.id.tv_proton);
        // Waiting for the protons proves the new tab finished loading; otherwise GONE might only
        // be the card's state before the load.
        waitFor(() -> proton.getText().toString().equals("质子  " + me.protons("10001")));
        assertEquals(View.GONE, again.findViewById(R.id.signin_card).getVisibility());
    }

    @Test
    public void afterTheTabsReloadTheMeTabStillChecksIn() {
        signIn();
        // The controller is kept so the same activity can be recreated and torn down.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.tab_user));
        // a theme or subject change rebuilds the page
        controller.recreate();
        MainActivity main = controller.get();
        // The recreated activity must hold exactly two fragments in tab_container and keep the
        // user tab selected.
        assertEquals(2L, main.getSupportFragmentManager().getFragments().stream()
                .filter(tab -> tab.getId() == R.id.tab_container).count());
        assertTrue(main.findViewById(R.id.tab_user).isSelected());
        View card = main.findViewById(R.id.signin_card);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        click(card);
        waitForToast("签到成功");
        // Ends the lifecycle inside the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theUnreadDotShowsUntilTheMessageCentre() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.tab_user));
        // The dot is taken from this instance; pause, stop, restart and resume keep the same
        // activity, so the reference stays valid.
        View dot = controller.get().findViewById(R.id.unreadmsg_tip);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        click(controller.get().findViewById(R.id.iv_message));
        // The main screen is paused and stopped, as when the message centre covers it.
        controller.pause().stop();
        open(MessageActivity.class, next());
        // await runs at most 100 looper tasks per round, so the open message screen cannot keep
        // the looper busy forever.
        await(() -> MeState.of(backend.store()).unreadCount("10001") == 0);
        // Coming back to the foreground makes the tab fetch the unread count again.
        controller.restart().resume();
        await(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void secondCheckInTheSameDayIsRefused() {
        signIn();
        MainActivity main = meTab();
        View card = main.findViewById(R.id.signin_card);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        // checked in meanwhile on another phone
        ApiClient.getApiRetrofit().create(UserApi.class).signin().toBlocking().first();
        click(card);
        waitForToast("今天已经签到过了");
    }
}
