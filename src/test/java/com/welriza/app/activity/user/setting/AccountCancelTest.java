/*
 * Checks account cancellation through the Flutter bridge. Settings starts the Flutter page with
 * the path accountCancel. The page's native route back to the tab then signs the user out and
 * sends events to Flutter. sentEvents reads the events recorded by the engine's Dart executor, and
 * the test counts them before the route call so that only events sent afterwards are examined.
 */
package com.welriza.app.activity.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.flutter.FlutterBoostActivity;
import com.welriza.app.activity.user.SignedInBase;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Cancel (delete) the account: Settings opens the Flutter page, which returns to the tab signed out. */
public class AccountCancelTest extends SignedInBase {

    private static List<DartExecutor.SentEvent> sentEvents() {
        return FlutterBoost.instance().getEngine().getDartExecutor().getSentEvents();
    }

    @Test
    public void theCancelPageSignsOutAndGoesBackToTheTab() {
        signIn("13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_cancel_account));
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(FlutterBoostActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("accountCancel", page.getStringExtra("path"));

        // Events from earlier steps stay in the list, so the count taken here marks where the new
        // ones begin.
        int before = sentEvents().size();
        // the Flutter page, once the account is cancelled, calls the native route
        Robolectric.buildActivity(FlutterBoostActivity.class, page).setup();
        FlutterBoost.instance().pushNativeRoute(new FlutterBoostRouteOptions.Builder()
                .pageName("sample://nativePage/accountCancelToTab").arguments(new HashMap<>()).build());

        assertFalse(App.getInstance().isLogin());
        List<DartExecutor.SentEvent> events = sentEvents();
        // Only channel names are compared, and the list's string form is used as the assertion
        // message so a failure shows what was actually sent.
        List<String> channels = events.subList(before, events.size()).stream().map(e -> e.channel).collect(Collectors.toList());
        assertTrue(channels.toString(), channels.contains("com.logoutToFlutter"));
        assertTrue(channels.toString(), channels.contains("com.backTabToFlutter"));
    }
}
