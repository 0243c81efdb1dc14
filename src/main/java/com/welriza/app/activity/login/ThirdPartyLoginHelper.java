/*
 * Drives third-party sign-in: a QQ or WeChat authorization result is exchanged with the passport
 * server for a token. When the server reports the social account unbound, a bind dialog collects
 * account credentials and checks them, then either binds directly or detours through a
 * registration screen. Every successful path ends in saveTokenAndLoad, which persists the token
 * and cookies and then fetches the user profile to pick the next screen. The host activity must
 * forward onActivityResult here and call attach to start WeChat login. The fields account,
 * password and captcha carry credentials across the registration round trip.
 */
package com.welriza.app.activity.login;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.auth.CheckUserResponse;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.login.QQLoginResponse;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.ActivityLauncher;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.dialog.CommonIdentifyDialog;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import api.LoginApi;
import api.UserApi;
import prefs.PrefKeys;

public class ThirdPartyLoginHelper {

    /**
     * Request code passed to SimpleRegisterAty.start; onActivityResult matches on it to resume
     * binding after registration.
     */
    private static final int REQUEST_CODE_REGISTER = 37;
    private BaseActivity activity;
    private QqLoginHandle qqAuth;
    private WechatLoginHandle wechatLoginHandle;
    private ZXProgressDialog progressDialog;
    /**
     * Compared against "only_login" in loadUserInfo; in that mode a successful login just finishes
     * the activity without navigating or tracking.
     */
    private String loginMode;
    /**
     * Kept so any failure or the unregistered-user branch can reset its confirm loading state.
     */
    private CommonIdentifyDialog bindDialog;
    /**
     * Set only after checkUser succeeds in verifyUserAccount, and read back in onActivityResult
     * once registration returns; while empty, a registration result triggers no login.
     */
    private String account;
    private String password;
    /**
     * Holds the social token (QQ openId or WeChat auth code), not a typed captcha; it is forwarded
     * as the socialToken argument of bindAccount.
     */
    private String captcha;

    public ThirdPartyLoginHelper(BaseActivity activity, String loginMode) {
        this.activity = activity;
        qqAuth = new QqLoginHandle(activity);
        wechatLoginHandle = new WechatLoginHandle(activity);
        progressDialog = new ZXProgressDialog(activity);
        // Cancelable so the user can back out of a stalled request; the pending request is still
        // tied to the activity lifecycle.
        progressDialog.setCancelable(true);
        this.loginMode = loginMode;
        // Removes the EventBus subscription when the activity is destroyed, covering the case
        // where attach registered but no WeChat result ever arrived.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unregisterEventBus(ThirdPartyLoginHelper.this);
                }
            }
        });
    }

    public WechatLoginHandle getWechatLoginHandle() {
        return wechatLoginHandle;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unconditionally so the QQ handle can consume its own results; the register
        // check below runs independently.
        qqAuth.onActivityResult(requestCode, resultCode, data);
        // registration finished on the register screen
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == SimpleRegisterAty.RESULT_CODE) {
            String role = data.getStringExtra("role");
            String name = data.getStringExtra("name");
            // All three must be present, which only holds after a successful checkUser; the role
            // and name from registration are then sent along with them to bindAccount.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(captcha)) {
                quickLogin(account, password, captcha, role, name);
            }
        }
    }

    /**
     * Starts the QQ handle's login; its callback's userName argument is parsed as JSON and only
     * the "nickname" field is used, so a parse failure is logged and no server login happens.
     */
    public void requestWechatAuth() {
        qqAuth.login(new QqLoginHandle.LoginCallback() {
            @Override
            public void onLoginResult(String openId, String userName) {
                try {
                    JSONObject json = new JSONObject(userName);
                    String nickname = json.getString("nickname");
                    loginQQ(openId, nickname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Exchanges the QQ openId and nickname for a token. Code 1 saves the token and continues to
     * profile loading, 40000 opens the bind dialog with the openId as the social token, and
     * anything else toasts the server message.
     */
    private void loginQQ(String openId, String userName) {
        // Skips the request entirely if the activity is gone, since the dialog and lifecycle
        // binding need a live activity.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
            ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class).qqLogin(openId, userName)
                    .compose(activity.bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<QQLoginResponse>(activity) {
                        @Override
                        public void onNext(QQLoginResponse qqLoginResponse) {
                            super.onNext(qqLoginResponse);
                            if (qqLoginResponse == null) {
                                handleFailure(1, "操作失败，无返回内容");
                                return;
                            }
                            if (qqLoginResponse.getCode() == 1) {
                                saveTokenAndLoad(qqLoginResponse.data.tokenKey,
                                        qqLoginResponse.data.tokenValue);
                            } else if (qqLoginResponse.getCode() == 40000) {
                                // social account not yet bound to a user account
                                showBindDialog("qq", openId, userName);
                            } else {
                                handleFailure(1, qqLoginResponse.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // An empty message makes handleFailure only reset the dialogs without
                            // a toast.
                            handleFailure(1, "");
                        }
                    });
        }
    }

    /**
     * Same flow as loginQQ but sends the WeChat auth code, and on 40000 passes that code as the
     * social token with the nickname taken from the response.
     */
    private void loginWithWechat(String code) {
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
            ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class).wxLogin(code)
                    .compose(activity.bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<QQLoginResponse>(activity) {
                        @Override
                        public void onNext(QQLoginResponse qqLoginResponse) {
                            super.onNext(qqLoginResponse);
                            if (qqLoginResponse == null) {
                                handleFailure(1, "操作失败，无返回内容");
                                return;
                            }
                            if (qqLoginResponse.getCode() == 1) {
                                saveTokenAndLoad(qqLoginResponse.data.tokenKey, qqLoginResponse.data.tokenValue);
                            } else if (qqLoginResponse.getCode() == 40000) {
                                // social account not yet bound to a user account
                                showBindDialog("wechat", code, qqLoginResponse.nickname);
                            } else {
                                handleFailure(1, qqLoginResponse.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            handleFailure(1, "");
                        }
                    });
        }
    }

    private void registerEventBus(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    private void unregisterEventBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Both branches build the same dialog; only the social token and nickname captured in the
     * listener differ by caller. A socialType other than "qq" or "wechat" shows nothing.
     */
    private void showBindDialog(final String socialType, @Nullable final String socialToken, @Nullable final String nickName) {
        if (activity != null && !activity.isFinishing()) {
            if (socialType.equals("qq")) {
                bindDialog = CommonIdentifyDialog.newInstance();
                bindDialog.setActivity(activity);
                bindDialog.setDialogData("账号绑定", "bind-auth", null, "0");
                bindDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(final String account, final String password) {
                        verifyUserAccount(account, password, socialToken, nickName);
                    }
                });
                bindDialog.showDialog(activity.getSupportFragmentManager());
            } else if (socialType.equals("wechat")) {
                bindDialog = CommonIdentifyDialog.newInstance();
                bindDialog.setActivity(activity);
                bindDialog.setDialogData("账号绑定", "bind-auth", null, "0");
                bindDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(final String account, final String password) {
                        verifyUserAccount(account, password, socialToken, nickName);
                    }
                });
                bindDialog.showDialog(activity.getSupportFragmentManager());
            }
        }
    }

    /**
     * Checks the typed credentials with checkUser. On code 1 the credentials are stashed in fields
     * first, then an existing user is bound immediately via quickLogin, while a new user is sent
     * to the register screen. The result returns through onActivityResult with
     * REQUEST_CODE_REGISTER, and that re-enters quickLogin with the stashed values plus role and
     * name.
     */
    private void verifyUserAccount(final String account, final String password, String socialToken, final String nickName) {
        ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class).checkUser(account, password)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CheckUserResponse>(activity) {
                    @Override
                    public void onNext(final CheckUserResponse checkUserResponse) {
                        super.onNext(checkUserResponse);
                        if (checkUserResponse == null) {
                            handleFailure(1, "操作失败，无返回内容");
                            return;
                        }
                        if (checkUserResponse.getCode() == 1) {
                            ThirdPartyLoginHelper.this.account = account;
                            ThirdPartyLoginHelper.this.password = password;
                            ThirdPartyLoginHelper.this.captcha = socialToken;
                            if (checkUserResponse.exist) {
                                quickLogin(account, password, socialToken, null, null);
                            } else {
                                // The dialog stays open while registration runs, so its spinner is
                                // stopped here rather than in handleFailure.
                                if (bindDialog != null) {
                                    bindDialog.setConfirmLoading(false);
                                }
                                SimpleRegisterAty.start(activity, nickName, REQUEST_CODE_REGISTER);
                            }
                        } else {
                            handleFailure(1, checkUserResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleFailure(1, "");
                    }
                });
    }

    /**
     * Binds the social token to the account via bindAccount, which on code 1 also returns a token;
     * role and name are null for an existing user and come from registration otherwise.
     */
    private void quickLogin(String account, String password, String socialToken, String role, String name) {
        ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class)
                .bindAccount(account, password, socialToken, null, role, name, null, null)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuickLoginResponse>(activity) {
                    @Override
                    public void onNext(QuickLoginResponse quickLoginResponse) {
                        super.onNext(quickLoginResponse);
                        if (quickLoginResponse == null) {
                            handleFailure(1, "操作失败，无返回内容");
                            return;
                        }
                        if (quickLoginResponse.getCode() == 1) {
                            saveTokenAndLoad(quickLoginResponse.data.tokenKey, quickLoginResponse.data.tokenValue);
                        } else {
                            handleFailure(1, quickLoginResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleFailure(1, "");
                    }
                });
    }

    /**
     * Common failure sink: stops the bind dialog spinner, hides the progress dialog if visible,
     * and toasts msg only when it is non-empty. The type argument is not read.
     */
    private void handleFailure(int type, String msg) {
        if (bindDialog != null) {
            bindDialog.setConfirmLoading(false);
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!TextUtils.isEmpty(msg)) {
            App.getInstance().showToast(msg);
        }
    }

    /**
     * Marks the user logged in and stores the token pair before fetching the profile, because
     * loadUserInfo uses the shared API client rather than passing the token itself.
     */
    private void saveTokenAndLoad(String tokenKey, String token) {
        PreferenceUtil.putBoolean2(activity, PrefKeys.IS_LOGGED_IN, true);
        PreferenceUtil.putString2(activity, "tokenKey", tokenKey);
        PreferenceUtil.putString2(activity, "tokenValue", token);
        // A fresh jar over the persisted cookie store, so it sees whatever cookies earlier
        // responses saved; those for the API URL are snapshotted into preferences as JSON.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
        List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.parse(ServerUrls.getApiUrl()));
        PreferenceUtil.putString2(activity, "cookies", new Gson().toJson(cookies));
        loadUserInfo();
    }

    /**
     * Fetches the profile and on code 1 stores mobile and user id and sets the guide flag from
     * is_complete. It then opens the next screen and reports the login to analytics before
     * finishing the activity.
     */
    private void loadUserInfo() {
        ApiClient.getApiRetrofit().create(UserApi.class).getUserInfo()
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>(activity) {

                    @Override
                    public void onNext(final UserInfo userInfo) {
                        super.onNext(userInfo);
                        if (userInfo == null) {
                            handleFailure(1, "操作失败，无返回内容");
                            return;
                        }
                        if (userInfo.getCode() == 1) {
                            PreferenceUtil.putString2(activity, "user_mobile", userInfo.getMobile());
                            PreferenceUtil.putString2(activity, "user_id", userInfo.getUser_id());
                            App.getInstance().setGuideShown(userInfo.is_complete());
                            // Returns before analytics, so the profile and login events are only
                            // sent when navigating onward.
                            if ("only_login".equals(loginMode)) {
                                activity.finish();
                                return;
                            }
                            // An incomplete profile launches MainActivity with the info-completion
                            // screen stacked on top, so leaving that screen lands on the main
                            // screen.
                            if (!userInfo.is_complete()) {
                                Intent intentMain = new Intent(activity, MainActivity.class);
                                Intent completeIntent = PerfectInfoTipActivity.createWelcomeIntent(activity, userInfo);
                                ActivityLauncher.startActivities(activity, intentMain, completeIntent);
                            } else {
                                MainActivity.start2(activity);
                            }
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("id", userInfo.getUser_id());
                            params.put("角色", userInfo.getRoleStr());
                            // Empty strings become "<null>" in the analytics profile. For example,
                            // a gender of "" is sent as "<null>", while a non-empty value passes
                            // through unchanged.
                            params.put("性别", "".equals(userInfo.getGenderStr()) ? "<null>" : userInfo.getGenderStr());
                            params.put("省份", "".equals(userInfo.getProvince()) ? "<null>" : userInfo.getProvince());
                            params.put("学校", "".equals(userInfo.getSchool()) ? "<null>" : userInfo.getSchool());
                            // Graduation year is replaced with "<null>" whenever role is 2,
                            // regardless of its actual value.
                            params.put("毕业时间", userInfo.getRole() == 2 ? "<null>" : userInfo.getGraduation_year());
                            SensorsTracker.INSTANCE.profileSetWithUid(activity, userInfo.getUser_id(), params);
                            SensorsTracker.INSTANCE.login2(userInfo.getUser_id());
                            HashMap<String, Object> stringObjectHashMap = new HashMap<>();
                            stringObjectHashMap.put("登录结果", "成功");
                            SensorsTracker.INSTANCE.trackEventWithProps(activity, "登录_第三方登录_点击", stringObjectHashMap);
                            activity.finish();
                        } else {
                            handleFailure(1, userInfo.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleFailure(1, "");
                    }
                });
    }

    /**
     * Unregisters first so calling attach again does not register twice, which EventBus rejects,
     * then starts the WeChat login whose result arrives as an EC_10010 event.
     */
    public void attach() {
        unregisterEventBus(this);
        registerEventBus(this);
        wechatLoginHandle.startWechatLogin();
    }

    /**
     * Handles the WeChat authorization event on the main thread; events with any other code are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(Event<String> authEvent) {
        // 10010: WeChat authorization result, data is the auth code or a failure state
        if (authEvent.getCode() == C.EventCode.EC_10010) {
            // Unsubscribes before acting, so each attach handles at most one WeChat result.
            unregisterEventBus(this);
            wechatLoginHandle.dismissProgress();
            // "cancel", "deny" and "other" end the flow silently; any other payload is treated as
            // the auth code and sent to loginWithWechat.
            if (!"cancel".equals(authEvent.getData())
                    && !"deny".equals(authEvent.getData())
                    && !"other".equals(authEvent.getData())) {
                loginWithWechat(authEvent.getData());
            }
        }
    }
}
