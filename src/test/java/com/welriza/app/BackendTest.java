package com.welriza.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.welriza.app.activity.App;
import com.welriza.app.activity.payment.order.CartFeatureFlags;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.backend.Backend;
import com.welriza.backend.Store;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.LoginApi;
import api.UserApi;
import prefs.PrefKeys;

/**
 * Starts the backend stand-in on loopback and points the app's server-URL settings at it, as a
 * debuggable (non-release) install reads them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected Backend backend;

    @Before
    public void startBackend() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        backend = Backend.start();
        ServerUrls.setApiUrl(backend.url());
        ServerUrls.setLapiUrl(backend.url());
        ServerUrls.setLapiAltUrl(backend.url());
        ServerUrls.setImapiUrl(backend.url());
        ServerUrls.setPassportUrl(backend.url());
        ServerUrls.setStaticUrl(backend.url());
        ApiClient.resetRetrofit();
        // the app's start sets the cart switches; they outlive a test
        CartFeatureFlags.featureEnabled = false;
        CartFeatureFlags.unionEnabled = false;
        try {
            // a fetch that an earlier test left in flight would keep the singleton's loading flag set
            java.lang.reflect.Field users = com.welriza.app.repository.UserRepository.class.getDeclaredField("instance");
            users.setAccessible(true);
            users.set(null, null);
            // screens of earlier tests stay subscribed to the default bus: a new one leaves them behind
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopBackend() {
        // requests still running would post their callbacks to the next test's main looper: they end
        // while this test's looper, which is cleared after it, takes the posts
        okhttp3.Dispatcher requests = ApiClient.getHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 2000;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (requests.runningCallsCount() > 0 && System.currentTimeMillis() < end);
        // image loads still running would post to the main looper after the test
        com.bumptech.glide.Glide.tearDown();
        backend.stop();
    }

    /** Signs the seeded user in through the account API and stores the login as the login screen does. */
    protected UserInfo signIn(String mobile) {
        App app = App.getInstance();
        PreferenceUtil.putBoolean2(app, PrefKeys.DISCLAIMER_AGREED, true);
        Store.User user = backend.store().userByMobile(mobile);
        QuickLoginResponse login = ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class)
                .login(mobile, user.password).toBlocking().first();
        PreferenceUtil.putBoolean2(app, PrefKeys.IS_LOGIN, true);
        PreferenceUtil.putString2(app, "tokenKey", login.data.tokenKey);
        PreferenceUtil.putString2(app, "tokenValue", login.data.tokenValue);
        PreferenceUtil.setLoggedIn(app, true);
        UserInfo info = ApiClient.getApiRetrofit().create(UserApi.class).getUserInfo().toBlocking().first();
        PreferenceUtil.putString2(app, "user_mobile", info.getMobile());
        PreferenceUtil.putString2(app, PrefKeys.USER_ID, info.getUser_id());
        new UserInfoDao(app).saveOrUpdate(info);
        return info;
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
