package com.welriza.app.activity.live.live_play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welriza.app.BackendTest;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.live_play.chat.ZhixinIMService;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.backend.CourseState;
import com.welriza.backend.LiveRoomState;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.LinkedHashSet;

import api.LoginApi;
import api.UserApi;
import prefs.PrefKeys;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the live-learning tests: signing in as the login screen does, opening screens, reading them. */
public abstract class LiveRoomTestBase extends BackendTest {

    /** Signs in through the account API and stores the login state and user as the login screen does. */
    protected UserInfo signIn(String mobile, String password) {
        App app = App.getInstance();
        // the privacy dialog was agreed to at the first start
        PreferenceUtil.putBoolean2(app, PrefKeys.DISCLAIMER_AGREED, true);
        QuickLoginResponse r = ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class)
                .login(mobile, password).toBlocking().first();
        PreferenceUtil.putBoolean2(app, PrefKeys.IS_LOGIN, true);
        PreferenceUtil.putString2(app, "tokenKey", r.data.tokenKey);
        PreferenceUtil.putString2(app, "tokenValue", r.data.tokenValue);
        PreferenceUtil.setLoggedIn(app, true);
        UserInfo user = ApiClient.getApiRetrofit().create(UserApi.class).getUserInfo().toBlocking().first();
        PreferenceUtil.putString2(app, "user_id", user.getUser_id());
        new UserInfoDao(app).saveOrUpdate(user);
        return user;
    }

    /** 小明 (10001), the seeded student. */
    protected UserInfo signInStudent() {
        return signIn("13800000001", "123456");
    }

    /** The user has bought the subclass (backend state). */
    protected void enroll(String userId, int subclassId) {
        synchronized (backend.store()) {
            CourseState.of(backend.store()).enrolled.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(subclassId);
        }
    }

    private ServiceController<ZhixinIMService> chatService;

    /**
     * Stands for the system's service manager: the chat service is created once, a bindService
     * gets its binder and each startService intent reaches its onStartCommand.
     */
    protected ZhixinIMService chatService() {
        if (chatService == null) {
            App app = App.getInstance();
            chatService = Robolectric.buildService(ZhixinIMService.class).create();
            IBinder binder = chatService.get().onBind(new Intent(app, ZhixinIMService.class));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZhixinIMService.class), binder);
        }
        return chatService.get();
    }

    /** Hands the services started since the last call to the chat service. */
    protected void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            if (ZhixinIMService.class.getName().equals(intent.getComponent().getClassName())) {
                chatService().onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Waits for the condition while the started services run and the clock goes on. */
    /** Signs the student in and enters live class 101's room 10101, waiting until the room counts them. */
    protected LivePlayActivity openLiveClass() {
        signInStudent();
        LivePlayActivity a = open(LivePlayActivity.class,
                LivePlayActivity.createIntent(App.getInstance(), "101", "10101", 0, true, true, false));
        waitInRoom(() -> {
            synchronized (backend.store()) {
                return LiveRoomState.of(backend.store()).membersOfRoom("510101").size() == 1;
            }
        });
        return a;
    }

    protected void waitInRoom(BooleanSupplier condition) {
        waitFor(() -> {
            deliverStartedServices();
            idle(100);
            return condition.getAsBoolean();
        });
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        chatService();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the latest toast, plain or the app's icon toast (ZhixinToast). */
    protected static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null && t.getView().findViewById(com.welriza.app.R.id.content) != null) {
            return String.valueOf(((TextView) t.getView().findViewById(com.welriza.app.R.id.content)).getText());
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a visible TextView under root shows text containing s. */
    protected static boolean shows(View root, String s) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && !(root instanceof android.widget.EditText) && String.valueOf(((TextView) root).getText()).contains(s)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Prints the visible views (for finding what a screen shows). */
    protected static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    /** The visible TextView (or button) showing exactly this text, or null. */
    protected static View withText(View root, String s) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && s.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), s);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    protected static boolean shows(Activity a, String s) {
        return shows(a.getWindow().getDecorView(), s);
    }
}
