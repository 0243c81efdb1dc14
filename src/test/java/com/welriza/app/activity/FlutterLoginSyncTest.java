/*
 * Pushes Flutter-side routes into the native router and watches what the native side sends back on
 * the Dart executor's channels. A wrong password yields an error message, the right one logs in
 * and starts the IM service with an Authorization cookie, and a further route sends that service a
 * connect action; logout_sync then clears the login and notifies Flutter.
 */
package com.welriza.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.welriza.app.BackendTest;
import com.welriza.app.activity.live.live_play.chat.ZhixinIMService;
import com.welriza.app.util.PreferenceUtil;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Flutter's login_sync / logout_sync routes log the user in and out and start the IM service. */
public class FlutterLoginSyncTest extends BackendTest {

    private List<DartExecutor.SentEvent> events() {
        return FlutterBoost.instance().getEngine().getDartExecutor().getSentEvents();
    }

    /**
     * Searches newest first among events sent at index from or later, so replies to earlier pushes
     * are ignored; returns null while the channel has none.
     */
    private Object lastEvent(String channel, int from) {
        List<DartExecutor.SentEvent> all = events();
        for (int i = all.size() - 1; i >= from; i--) {
            if (channel.equals(all.get(i).channel)) {
                return all.get(i).event;
            }
        }
        return null;
    }

    /**
     * Routes a page name with arguments as Flutter would, through FlutterBoost's native-route
     * push.
     */
    private void push(String page, Map<String, Object> arguments) {
        FlutterBoost.instance().pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName(page).arguments(arguments).build());
    }

    @Test
    public void passwordLoginStartsImThenLogoutClearsIt() throws Exception {
        // the static client's cookie jar stores into this test's application, where connectImService reads
        java.lang.reflect.Field client = com.welriza.app.network.ApiClient.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        client.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts the events before the push, so only replies to this push are inspected.
        int from = events().size();
        Map<String, Object> args = new HashMap<>();
        args.put("login_type", 1);
        args.put("mobile", "13800000001");
        args.put("password", "bad");
        push("login_sync", args);
        // The login reply arrives asynchronously, so the main looper is run until a loginToFlutter
        // event appears.
        waitFor(() -> lastEvent("com.loginToFlutter", from) != null);
        assertEquals("密码错误", ((Map<?, ?>) lastEvent("com.loginToFlutter", from)).get("msg"));

        int from2 = events().size();
        args.put("password", "123456");
        push("login_sync", args);
        waitFor(() -> lastEvent("com.loginToFlutter", from2) != null);
        assertEquals("登录成功", ((Map<?, ?>) lastEvent("com.loginToFlutter", from2)).get("msg"));
        assertTrue(PreferenceUtil.isLoggedIn(activity));
        // The IM service start comes separately from the login reply, so it gets its own wait.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ZhixinIMService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("authCookie").startsWith("Authorization="));
        // A second route asks for the IM connection; the service receives an intent whose action
        // is connect.
        push("sample://nativePage/startImService", new HashMap<>());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals("connect", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        int from3 = events().size();
        push("logout_sync", new HashMap<>());
        // No wait here: logout_sync clears the login and sends its event during the push itself.
        assertFalse(PreferenceUtil.isLoggedIn(activity));
        assertTrue(lastEvent("com.logoutToFlutter", from3) != null);
    }
}
