/*
 * Covers the app's entry paths: the first-launch guide with its consent dialog, the cached splash
 * advert and its countdown, and deep links with openType exam or live. Each test launches
 * SplashActivity and follows the chain of started screens through next(). A screen is built by
 * hand only where the test must click on it. Preferences written through PreferenceUtil decide
 * which path the start takes. Agreeing to the terms turns on push registration, which is read by
 * reflection on the push service object.
 */
package com.welriza.app.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.contest.ContestInfoActivity;
import com.welriza.app.activity.flutter.FlutterBoostActivity;
import com.welriza.app.activity.live.live_play.LivePlayActivity;
import prefs.PrefKeys;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.backend.CourseState;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's guide and consent, the splash advert, external deep links. */
public class SplashTest extends BackendTest {

    /**
     * Polls for the next started intent up to 50 times, idling the main looper 100 ms each time. A
     * screen started after up to about 5 seconds of looper time is still caught.
     */
    private Intent next() {
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no screen was opened");
    }

    private Activity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private Activity guideWithConsentDialog() {
        // Uses the package's launcher intent; with no guide preference written, the start goes to
        // the guide.
        launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welriza.app"));
        Intent guideIntent = next();
        assertEquals(UserGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(UserGuideActivity.class, guideIntent).setup().get();
        // The guide gets 300 ms of looper time before its confirm button is pressed. Afterwards
        // the consent dialog is the latest dialog, which callers then answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        guide.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    /** The push stand-in's registration, reset first: it outlives a test. */
    private java.lang.reflect.Field pushRegistration() throws ReflectiveOperationException {
        // The field is private on the push service's class, so setAccessible opens it before
        // callers read or reset it.
        java.lang.reflect.Field registered = PushServiceFactory.getCloudPushService().getClass().getDeclaredField("registered");
        registered.setAccessible(true);
        return registered;
    }

    @Test
    public void firstLaunchAgreeingOpensTheHome() throws ReflectiveOperationException {
        // Reset to false first, so a later true can only come from this test's consent.
        pushRegistration().setBoolean(PushServiceFactory.getCloudPushService(), false);
        Activity guide = guideWithConsentDialog();
        // Push must not be registered before the terms are answered.
        assertFalse(pushRegistration().getBoolean(PushServiceFactory.getCloudPushService()));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveText).performClick();
        // push starts with the other SDKs once the terms are agreed
        assertTrue(pushRegistration().getBoolean(PushServiceFactory.getCloudPushService()));

        Intent home = next();
        // The home is the Flutter activity opened with path "tab".
        assertEquals(FlutterBoostActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("tab", home.getStringExtra("path"));
        assertTrue(App.getInstance().isPrivacyAccepted());
        assertTrue(guide.isFinishing());
        // the start fetched the stand-in's cart switch: the live tab shows the cart
        MainActivity live = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, live.findViewById(R.id.cartView).getVisibility());
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        Activity guide = guideWithConsentDialog();
        // The neutral button declines: no screen starts and consent is not stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.neutralText).performClick();

        assertTrue(guide.isFinishing());
        assertFalse(App.getInstance().isPrivacyAccepted());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cachedAdShowsAndItsCourseOpensOnTap() {
        App app = App.getInstance();
        // Skipping the guide and setting the advert flag with a cached phy advert sends the start
        // to the poster screen.
        PreferenceUtil.putBoolean2(app, PrefKeys.NEEDS_USER_GUIDE, false);
        PreferenceUtil.putBoolean2(app, PrefKeys.HAS_SPLASH_AD, true);
        PreferenceUtil.putString2(app, "splash_ad_cache_phy", "{\"id\":7,\"class_id\":25,\"subject_type\":\"phy\"}");
        launch(new Intent(app, SplashActivity.class));

        Intent posterIntent = next();
        assertEquals(PosterActivity.class.getName(), posterIntent.getComponent().getClassName());
        Activity poster = Robolectric.buildActivity(PosterActivity.class, posterIntent).setup().get();
        // Tapping the poster opens the advertised class (class_id 25) as the Flutter course
        // detail.
        poster.findViewById(R.id.iv_poster).performClick();

        Intent course = next();
        assertEquals("courseDetail", course.getStringExtra("path"));
        // the countdown was cancelled: the tab does not open under the course page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theLaunchAfterTheAdvertWasFetchedShowsItAndSkipOpensTheHome() {
        guideWithConsentDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveText).performClick();
        // The first start fetched the advert, so the second launch finds it cached.
        assertEquals("tab", next().getStringExtra("path"));

        launch(new Intent(App.getInstance(), SplashActivity.class));
        Intent posterIntent = next();
        assertEquals(PosterActivity.class.getName(), posterIntent.getComponent().getClassName());
        // The poster receives the cached advert JSON, here the backend's advert with id 52.
        assertTrue(posterIntent.getStringExtra("splashAdCache").contains("\"id\":52"));
        Activity poster = Robolectric.buildActivity(PosterActivity.class, posterIntent).setup().get();
        // Skip opens the home tab at once.
        poster.findViewById(R.id.btn_jump).performClick();
        assertEquals("tab", next().getStringExtra("path"));
    }

    @Test
    public void withoutACachedAdTheHomeOpensDirectly() {
        // Removes the advert the start would fetch. With the flag set but no cache stored, the
        // start goes straight to the home tab.
        CourseState.of(backend.store()).ads.remove(1);
        App app = App.getInstance();
        PreferenceUtil.putBoolean2(app, PrefKeys.NEEDS_USER_GUIDE, false);
        PreferenceUtil.putBoolean2(app, PrefKeys.HAS_SPLASH_AD, true);
        launch(new Intent(app, SplashActivity.class));

        assertEquals("tab", next().getStringExtra("path"));
    }

    @Test
    public void examDeepLinkOpensTheExamAboveTheHome() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welriza://open?openType=exam&examId=12"));
        // The exam link is followed even though no guide preference is written, and the splash
        // finishes after starting its screens.
        Activity splash = launch(link);

        // the most recent first: the exam, then the home below it
        Intent exam = next();
        Intent home = next();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home below the exam is MainActivity, started with the action "orderlist".
        assertEquals("orderlist", home.getAction());
        assertEquals(ContestInfoActivity.class.getName(), exam.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void liveDeepLinkWithoutADeadlineOpensTheRoom() {
        // deadline_at is present but empty.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("welriza://open?openType=live&classId=25&subclassId=301&deadline_at=&isLive=true")));

        Intent room = next();
        assertEquals(LivePlayActivity.class.getName(), room.getComponent().getClassName());
        // An empty deadline becomes -1 in the room's extra; the default 0 would show only if the
        // extra were missing.
        assertEquals(-1L, room.getLongExtra("deadline_at", 0));
    }

    @Test
    public void aDeepLinkReopenedFromRecentsRunsTheNormalStart() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welriza://open?openType=exam&examId=12"));
        // This flag marks a relaunch from recents. The link's target is then ignored, and the
        // normal start runs.
        link.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        launch(link);

        // With no preferences written, the normal start opens the guide.
        assertEquals(UserGuideActivity.class.getName(), next().getComponent().getClassName());
    }
}
