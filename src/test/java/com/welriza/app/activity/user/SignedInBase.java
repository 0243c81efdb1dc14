package com.welriza.app.activity.user;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.backend.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.LoginApi;
import api.UserApi;
import prefs.PrefKeys;

/**
 * Tests of the signed-in account screens: signs a seeded user in through the account API and
 * stores the login as PasswordLoginPresenter and NewLoginActivity do.
 */
public abstract class SignedInBase extends BackendTest {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected UserInfo signIn(String mobile) {
        Context app = app();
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

    /** A user's tap on a view behind FastClickUtil's debounce, as the first tap after a pause. */
    protected void tap(View view) {
        try {
            java.lang.reflect.Field last = com.welriza.app.util.FastClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        view.performClick();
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
