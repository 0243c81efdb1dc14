/*
 * Checks how pushes of FlutterBoost native routes become Android intents and how a login result
 * travels back to Flutter. Each push sets up a plain activity, pushes the named page with its
 * arguments, and reads the next intent Robolectric recorded on the application. Flutter pages must
 * land in FlutterBoostActivity with path and url_param extras, and native paths must land in their
 * own activities. The login result must reach the engine inside an intent.
 */
package com.welriza.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.welriza.app.BackendTest;
import com.welriza.app.activity.flutter.FlutterBoostActivity;
import com.welriza.app.activity.flutter.FlutterEventChannels;
import com.welriza.app.activity.live.live_play.LivePlayActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.payment.order.ShoppingCartAty;
import com.welriza.app.activity.user.proton.ProtonDetailActivity;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The routes that Flutter pushes through FlutterBoost, and the results it gets back. */
public class PageRouterTest extends BackendTest {

    /**
     * Returns null when the push started nothing; setting up a plain Activity first means one has
     * been created and resumed before the route is pushed.
     */
    private Intent push(String page, Map<String, Object> arguments) {
        Robolectric.buildActivity(Activity.class).setup();
        FlutterBoost.instance().pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName(page).arguments(arguments).build());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Gives the started class name, or null when nothing started, so a missing screen fails the
     * assertion instead of throwing.
     */
    private String screen(String page, Map<String, Object> arguments) {
        Intent intent = push(page, arguments);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void flutterPageOpensInTheContainerWithTheSession() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("classId", 3);
        Intent intent = push("courseDetail", arguments);

        assertEquals(FlutterBoostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("courseDetail", intent.getStringExtra("path"));
        Map<String, Object> params = (Map<String, Object>) intent.getSerializableExtra("url_param");
        assertEquals(3, params.get("classId"));
        assertTrue(params.containsKey("user_role"));
        assertEquals("release", params.get("flutter_mode"));
        // Opening the container must also have registered the cart-count event channel in the
        // shared channelMap.
        assertTrue(FlutterEventChannels.channelMap.containsKey(FlutterEventChannels.CHANNEL_CART_COUNT));
    }

    @Test
    public void nativeRoutesOpenTheirScreens() {
        Map<String, Object> paid = new HashMap<>();
        paid.put("from", 3);
        paid.put("orderNo", "A1");
        assertEquals(ShoppingCartAty.class.getName(), screen("sample://nativePage/cart", new HashMap<>()));
        assertEquals(ShoppingCartAty.class.getName(), screen("nativePage/cart", new HashMap<>()));
        assertEquals(NewLoginActivity.class.getName(), screen("sample://nativePage/login", new HashMap<>()));
        assertEquals(MainActivity.class.getName(), screen("sample://nativePage/main", new HashMap<>()));
        assertEquals(ProtonDetailActivity.class.getName(), screen("sample://nativePage/proton", new HashMap<>()));
        // The pay-success route is identified by its intent action rather than by a component
        // class.
        assertEquals("orderDetail", push("sample://nativePage/paySuccess", paid).getAction());
        // An unknown nativePage path is expected to fall through to NativeActivity.
        assertEquals(NativeActivity.class.getName(), screen("sample://nativePage/unknown", new HashMap<>()));
        // the fragment page's activity is declared, so it opens
        Intent fragmentPage = push("sample://flutterFragmentPage", new HashMap<>());
        // Here the started intent is resolved through the package manager, so the check is that a
        // declared activity, FlutterFragmentActivity, handles it.
        assertEquals(FlutterFragmentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(fragmentPage, 0).activityInfo.name);
    }

    @Test
    public void aLiveRoomOpensWithTheDeadlineFlutterGives() {
        Map<String, Object> room = new HashMap<>();
        room.put("classId", 101);
        room.put("subclassId", 10101);
        // Given as an int of 1767225600; the live room must receive it as a long extra, since
        // getLongExtra returns the -1 default when the extra is absent or stored as an Integer.
        room.put("deadline_at", 1767225600);
        room.put("islive", 1);
        Intent intent = push("sample://nativePage/liveRoom", room);

        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1767225600L, intent.getLongExtra("deadline_at", -1L));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginResultIsHandedToFlutter() {
        // The container is built from the intent that pushing tab produced, so it opens as a real
        // Flutter page would.
        FlutterBoostActivity page = Robolectric.buildActivity(FlutterBoostActivity.class, push("tab", new HashMap<>())).setup().get();
        Intent result = new Intent().putExtra("isLogin", true).putExtra("cookies", "c=1");
        page.onActivityResult(FlutterBoostActivity.REQUEST_CODE_LOGIN, Activity.RESULT_OK, result);

        // The delivered result is the last event sent through the engine's Dart executor; earlier
        // events are ignored.
        List<DartExecutor.SentEvent> events = FlutterBoost.instance().getEngine().getDartExecutor().getSentEvents();
        Intent delivered = (Intent) events.get(events.size() - 1).event;
        Map<String, Object> map = (Map<String, Object>) delivered.getSerializableExtra("_flutter_result_");
        assertEquals(true, map.get("isLogin"));
        assertEquals("c=1", map.get("cookies"));
    }
}
