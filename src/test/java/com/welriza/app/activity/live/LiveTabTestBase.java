package com.welriza.app.activity.live;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.util.FastClickUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the live-tab tests: signing in as the login screen does, opening the home, reading views. */
public abstract class LiveTabTestBase extends BackendTest {

    /** FastClickUtil's last click time is static: it outlives a test, while the clock starts anew. */
    @Before
    public void resetClickDebounce() throws ReflectiveOperationException {
        Field last = FastClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** The home screen with the live tab (the app's MainActivity). */
    protected MainActivity openHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first visible view under root whose text contains the given one, or null. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Like waitFor, but lets the main looper's clock run too (delayed posts such as the tab's auto refresh). */
    protected void waitRunning(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Waits until the activity shows the text, and returns its view. */
    protected TextView waitForText(Activity activity, String text) {
        waitRunning(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** After a pause, clicks the view or, as a touch would, the nearest parent that listens for clicks. */
    protected static void tap(View view) {
        // a user's taps are more than FastClickUtil's 500 ms apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View v = view;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The next screen started (skipping none). */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The Flutter route that an intent opens (PageRouter.routeUrl), or null. */
    protected static String route(Intent intent) {
        return intent == null ? null : intent.getStringExtra("url");
    }

    @SuppressWarnings("unchecked")
    protected static HashMap<String, Object> routeParams(Intent intent) {
        return (HashMap<String, Object>) intent.getSerializableExtra("url_param");
    }

    /** Text of the latest toast (App.showToast or the icon toast of App.showToastIcon). */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView content = view == null ? null : (TextView) view.findViewById(R.id.content);
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
