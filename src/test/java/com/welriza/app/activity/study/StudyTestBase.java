package com.welriza.app.activity.study;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.bean.course.CourseTransPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Study-area tests: signs a seeded user in through the account API (as the login screens store
 * it, with the privacy terms accepted), opens the screens the app starts and reads toasts.
 */
public abstract class StudyTestBase extends BackendTest {

    /**
     * FastClickUtil keeps the last click time in a static field, which outlives a test while the
     * clock starts again; the clock moves past it so that a first tap is not taken for a double tap.
     */
    private static int tests;

    @org.junit.Before
    public void clockPastEarlierTaps() throws Exception {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(10L * ++tests));
        // a test whose looper ran far ahead (await runs delayed tasks) leaves a later time behind
        java.lang.reflect.Field last = com.welriza.app.util.FastClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A plain screen to call the launch methods from (they start screens from an activity). */
    protected Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Like waitFor, but runs at most 100 main-looper tasks per round (runOneTask moves the clock
     * on), so a pull-to-refresh that reposts itself cannot keep the looper busy forever.
     */
    protected void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
            // the refresh header's scroller ends only when the clock moves
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(50));
            for (int i = 0; i < 100 && !looper.getNextScheduledTaskTime().isZero(); i++) {
                looper.runOneTask();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        org.junit.Assert.fail("condition not met in time");
    }

    /** Lets 2 s of main-looper time pass in steps (a scrolling refresh header settles). */
    protected void settle() {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        for (int round = 0; round < 40; round++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(50));
            for (int i = 0; i < 100 && !looper.getNextScheduledTaskTime().isZero(); i++) {
                looper.runOneTask();
            }
        }
    }

    /** Lets the main looper's clock run on by ms (delayed posts such as an automatic refresh). */
    protected void later(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Signs the student in and opens 牛顿第一定律 (knowledge point 111) as its tree row does. */
    protected CourseActivity openFirstLaw() {
        signIn("13800000001");
        CourseTransPackage ctp = new CourseTransPackage();
        ctp.setId(111);
        ctp.setCourse_name("牛顿第一定律");
        CourseActivity.start(host(), ctp);
        return started(CourseActivity.class);
    }

    /** The screen that the app asked to start last, built and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getName() + " (next: " + intent + ")");
        }
        settle();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether a shown TextView of the screen reads text. */
    protected boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
