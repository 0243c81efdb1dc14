package com.welriza.app.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welriza.app.BackendTest;
import com.welriza.app.activity.App;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.repository.RepositoryCallback;
import com.welriza.app.repository.UserRepository;
import com.welriza.app.util.PreferenceUtil;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.LoginApi;
import prefs.PrefKeys;

/** Shared steps of the Me-area tests: the signed-in user, clicks past the debounce, started screens. */
public abstract class MeTestBase extends BackendTest {

    @org.junit.Before
    public void logToStdout() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** Signs user 10001 in through the login API and stores the login as the login screen does. */
    protected void signIn() {
        signIn("13800000001", "123456");
    }

    protected void signIn(String mobile, String password) {
        App app = App.getInstance();
        PreferenceUtil.putBoolean2(app, PrefKeys.DISCLAIMER_AGREED, true);
        QuickLoginResponse r = ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class)
                .login(mobile, password).toBlocking().first();
        PreferenceUtil.putBoolean2(app, PrefKeys.IS_LOGIN, true);
        PreferenceUtil.putString2(app, "tokenKey", r.data.tokenKey);
        PreferenceUtil.putString2(app, "tokenValue", r.data.tokenValue);
        PreferenceUtil.setLoggedIn(app, true);
        AtomicBoolean done = new AtomicBoolean();
        UserRepository.getInstance().fetch(app, true, new RepositoryCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                PreferenceUtil.putString2(app, PrefKeys.USER_ID, userInfo.getUser_id());
                done.set(true);
            }

            @Override
            public void onError(Throwable e) {
                done.set(true);
            }
        });
        waitFor(done::get);
    }

    /** A user's click: after the debounce interval of FastClickUtil. */
    protected void click(View view) {
        try {
            java.lang.reflect.Field last = com.welriza.app.util.FastClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click on a screen whose looper never idles (pull-to-refresh): no idling, the clock moves on. */
    protected void tap(View view) {
        try {
            java.lang.reflect.Field last = com.welriza.app.util.FastClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    protected Intent next() {
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no screen was opened");
    }

    /** Text of the latest toast (App.showToast or the icon toast of App.showToastIcon). */
    /**
     * Like waitFor, but runs at most 100 main-looper tasks per round (runOneTask moves the clock
     * on), so a pull-to-refresh that reposts itself cannot keep the looper busy forever.
     */
    protected void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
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

    /** The row view at the adapter position, laid out as on a screen. */
    protected View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen that the intent starts, built and shown. */
    protected <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    protected String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        android.widget.TextView content = view == null ? null : (android.widget.TextView) view.findViewById(com.welriza.app.R.id.content);
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }
}
