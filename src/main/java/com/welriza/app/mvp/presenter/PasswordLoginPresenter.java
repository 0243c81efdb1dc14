/*
 * Signs a user in with either a password or an SMS code and then loads their profile. Both login
 * methods disable the login control, call the passport server, and map the response code to an
 * error message or, on code 1, to saveTokenAndLoadUser. That method stores the token and login
 * flags, then fetches the user info before reporting success. The control is re-enabled on every
 * failure path and when the user fetch returns, so a successful login keeps it disabled until the
 * profile arrives.
 */
package com.welriza.app.mvp.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.PreferenceUtil;

import api.LoginApi;
import api.UserApi;

import prefs.PrefKeys;

import retrofit2.adapter.rxjava.HttpException;

import contract.PasswordLoginContract;

public class PasswordLoginPresenter implements PasswordLoginContract.LoginPresenter {

    private final PasswordLoginContract.LoginView view;
    /**
     * Registers itself with the view during construction, so the view has its presenter as soon as
     * this object exists.
     */
    public PasswordLoginPresenter(@NonNull PasswordLoginContract.LoginView c) {
        view = c;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void loginWithPassword(final Context context, final String mobile, final String password) {
        // Disabled here to block repeated taps while the request is in flight; each branch below
        // that ends the attempt turns it back on.
        view.setLoginEnabled(false);
        ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class).login(mobile, password)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuickLoginResponse>(context) {
                    @Override
                    public void onNext(QuickLoginResponse response) {
                        super.onNext(response);

                        // A null body is treated like a failed login rather than passed on.
                        if (response == null) {
                            view.setLoginEnabled(true);
                            view.showLoginError("登录失败");
                            return;
                        }

                        if (response.getCode() == 1) {
                            PreferenceUtil.putString2(context, "user_mobile", mobile);
                            // The typed mobile is saved first; saveTokenAndLoadUser later
                            // overwrites it with the server's value if the user fetch succeeds.
                            saveTokenAndLoadUser(context, response.data.tokenKey, response.data.tokenValue);
                        } else if (response.getCode() == 20010) {
                            view.setLoginEnabled(true);
                            view.showLoginError("账号不存在");
                        } else if (response.getCode() == 20011) {
                            view.setLoginEnabled(true);
                            view.showLoginError("密码错误");
                        } else {
                            view.setLoginEnabled(true);
                            view.showLoginError(response.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setLoginEnabled(true);
                        // An HTTP 404 shows the wrong-account-or-password message and returns
                        // before ZXSubscriber's handler runs; any other error goes to that default
                        // handling.
                        if (e instanceof HttpException) {
                            if (((HttpException) e).code() == 404) {
                                view.showLoginError("账号或密码错误");
                                return;
                            }
                        }
                        super.onError(e);
                    }
                });
    }

    /**
     * Follows the same flow as loginWithPassword, but uses quickLogin with a null second argument.
     * Codes 20002 and 20012 also map to the identify_tip_4 string, and an HTTP 404 here shows the
     * generic failure text.
     */
    @Override
    public void loginWithCode(final Context context, final String mobile, final String code) {
        view.setLoginEnabled(false);
        ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(LoginApi.class).quickLogin(mobile, null, code)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuickLoginResponse>(context) {
                    @Override
                    public void onNext(QuickLoginResponse response) {
                        super.onNext(response);

                        if (response == null) {
                            view.setLoginEnabled(true);
                            view.showLoginError("登录失败");
                            return;
                        }

                        if (response.getCode() == 1) {
                            PreferenceUtil.putString2(context, "user_mobile", mobile);
                            saveTokenAndLoadUser(context, response.data.tokenKey, response.data.tokenValue);
                        } else if (response.getCode() == 20010) {
                            view.setLoginEnabled(true);
                            view.showLoginError("账号不存在");
                        } else if (response.getCode() == 20011) {
                            view.setLoginEnabled(true);
                            view.showLoginError("密码错误");
                        } else if (response.getCode() == 20002 || response.getCode() == 20012) {
                            view.setLoginEnabled(true);
                            view.showLoginError(App.getInstance().getString(R.string.identify_tip_4));
                        } else {
                            view.setLoginEnabled(true);
                            view.showLoginError(response.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setLoginEnabled(true);
                        if (e instanceof HttpException) {
                            if (((HttpException) e).code() == 404) {
                                view.showLoginError("登录失败");
                                return;
                            }
                        }
                        super.onError(e);
                    }
                });
    }

    /**
     * Writes IS_LOGIN, both token parts and the logged-in flag before the user fetch starts, and
     * none of them are rolled back if that fetch fails or returns a code other than 1.
     */
    private void saveTokenAndLoadUser(final Context context, String tokenKey, String tokenValue) {
        PreferenceUtil.putBoolean2(context, PrefKeys.IS_LOGIN, true);
        PreferenceUtil.putString2(context, "tokenKey", tokenKey);
        PreferenceUtil.putString2(context, "tokenValue", tokenValue);
        PreferenceUtil.setLoggedIn(context, true);
        //login success -> fetch user
        ApiClient.getApiRetrofit().create(UserApi.class).getUserInfo()
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>(context) {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        view.setLoginEnabled(true);
                        // The stored mobile and user_id come from the server here, so they replace
                        // whatever was entered in the form.
                        if (userInfo.getCode() == 1) {
                            PreferenceUtil.putString2(context, "user_mobile", userInfo.getMobile());
                            PreferenceUtil.putString2(context, "user_id", userInfo.getUser_id());
                            // onLoginSuccess is the only success signal, and the view gets it only
                            // after both the login and the profile request succeed.
                            view.onLoginSuccess(userInfo);
                        } else {
                            view.showLoginError("获取用户信息失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-enables the control before ZXSubscriber handles the error, so the
                        // user can try again.
                        view.setLoginEnabled(true);
                        super.onError(e);
                    }
                });
    }
}
