package com.welriza.app.activity.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.welriza.app.BackendTest;
import com.welriza.app.activity.App;
import com.welriza.app.activity.flutter.FlutterBoostActivity;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.backend.BuyState;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the buy tests: signing in as the login screen does, opening screens, reading and clicking them. */
public abstract class BuyTestBase extends BackendTest {

    /** Signs in 小明 (10001, the seeded student) through the account API and stores the login as the login screen does. */
    protected UserInfo signIn() {
        return signIn("13800000001");
    }

    protected BuyState buy() {
        return BuyState.of(backend.store());
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the app started last. */
    protected Activity openNext() throws Exception {
        Intent intent = nextStarted();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return open(type, intent);
    }

    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the app's Flutter container on the route, as PageRouter opens Flutter pages. */
    protected Activity flutterPage(String route) {
        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity.class)
                .url(route).urlParams(new HashMap<>()).build(App.getInstance());
        return open(FlutterBoostActivity.class, intent);
    }

    /** The Flutter page on top asks for a native page (FlutterBoost's pushNativeRoute). */
    protected void fromFlutter(String url, Map<String, Object> arguments) {
        FlutterBoost.instance().pushNativeRoute(new FlutterBoostRouteOptions.Builder()
                .pageName(url).arguments(arguments).build());
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible TextView under root whose text contains s, or null. */
    protected static TextView find(View root, String s) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(s)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), s);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shows(Activity a, String s) {
        return find(a.getWindow().getDecorView(), s) != null;
    }
}
