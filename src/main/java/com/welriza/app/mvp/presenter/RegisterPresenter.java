/*
 * Registers an account and then signs the new user in by chaining three requests: register, login
 * through the passport server, and user info. Each request starts only from the previous one's
 * code-1 response, and all three are bound to the view's lifecycle. setRegistering(true) is set at
 * the start and reset to false on every path that stops short of onRegisterSuccess, so the success
 * path leaves it on for the view to handle.
 */
package com.welriza.app.mvp.presenter;

import android.content.Context;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.PreferenceUtil;

import api.AuthApi;
import api.LoginApi;
import api.UserApi;

import prefs.PrefKeys;

import base.BaseResponse;

import contract.PhoneStepContract;

public class RegisterPresenter implements PhoneStepContract.PhoneStepEvent {
    private final PhoneStepContract.PhoneStepView view;
    private Context context;

    /**
     * The constructor also registers this presenter with the view.
     */
    public RegisterPresenter(Context context, PhoneStepContract.PhoneStepView view) {
        this.context = context;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void register(final String mobile, String password, String identifyCode, String nickName, String inviterId) {
        view.setRegistering(true);
        // Sent through the default API client, while the login step that follows targets the
        // passport URL.
        ApiClient.getApiRetrofit().create(AuthApi.class)
                .register(mobile, password, identifyCode, nickName, inviterId)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(context) {

                    @Override
                    public void onError(Throwable e) {
                        // Errors at every stage go to ZXSubscriber's handling first and then reset
                        // the registering state.
                        super.onError(e);
                        view.setRegistering(false);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // A null body ends the attempt with an error message instead of reaching
                        // the code checks.
                        if (baseResponse == null) {
                            view.setRegistering(false);
                            view.showRegisterError("返回结果空");
                            return;
                        }

                        int code = baseResponse.getCode();

                        //注册成功可以登录
                        if (code == 1) {
                            // Saved as soon as registration succeeds, so the mobile stays stored
                            // even if the following login fails.
                            PreferenceUtil.putString2(RegisterPresenter.this.context, "user_mobile", mobile);
                            // Signs in through LoginApi.login on the passport server with the
                            // mobile and identifyCode, and handles the same 20010 and 20011 codes
                            // as the password presenter.
                            ApiClient.createRetrofit(ServerUrls.getPassportUrl())
                                    .create(LoginApi.class).login(mobile, identifyCode)
                                    .compose(view.bindToLifecycle())
                                    .compose(RxSchedulers.applySchedulers())
                                    .subscribe(new ZXSubscriber<QuickLoginResponse>() {
                                        @Override
                                        public void onNext(QuickLoginResponse userInfo) {
                                            super.onNext(userInfo);
                                            //获得个人信息
                                            if (userInfo.getCode() == 1) {
                                                // Login state, mobile and both token parts are
                                                // written before the user-info request, and they
                                                // stay written if that request fails.
                                                PreferenceUtil.putBoolean2(RegisterPresenter.this.context, PrefKeys.IS_LOGIN, true);
                                                PreferenceUtil.putString2(RegisterPresenter.this.context, "user_mobile", mobile);
                                                PreferenceUtil.putString2(RegisterPresenter.this.context, "tokenKey", userInfo.data.tokenKey);
                                                PreferenceUtil.putString2(RegisterPresenter.this.context, "tokenValue", userInfo.data.tokenValue);
                                                ApiClient.getApiRetrofit().create(UserApi.class)
                                                        .getUserInfo()
                                                        .compose(view.bindToLifecycle())
                                                        .compose(RxSchedulers.applySchedulers())
                                                        .subscribe(new ZXSubscriber<UserInfo>(context) {
                                                            @Override
                                                            public void onNext(UserInfo userInfo) {
                                                                super.onNext(userInfo);
                                                                // userInfo here is the profile response; it shadows
                                                                // the login response of the enclosing callback.
                                                                if (userInfo.getCode() == 1) {
                                                                    // Only user_id is added here, because the mobile was
                                                                    // already saved from the form.
                                                                    PreferenceUtil.putString2(RegisterPresenter.this.context, "user_id", userInfo.getUser_id());
                                                                    view.onRegisterSuccess(userInfo);
                                                                } else {
                                                                    view.setRegistering(false);
                                                                    view.showRegisterError("获取用户信息失败");
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                super.onError(e);
                                                                view.setRegistering(false);
                                                            }
                                                        });
                                            } else if (userInfo.getCode() == 20010) {
                                                view.setRegistering(false);
                                                view.showRegisterError("账号不存在");
                                            } else if (userInfo.getCode() == 20011) {
                                                view.setRegistering(false);
                                                view.showRegisterError(("密码错误"));
                                            } else {
                                                view.setRegistering(false);
                                                view.showRegisterError("登录失败");
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            view.setRegistering(false);
                                        }
                                    });
                            // Returning here keeps the code-1 path out of the switch below, whose
                            // default branch would otherwise report a failure.
                            return;
                        }

                        // Each remaining code resets the registering state and shows its own
                        // message. 20002 and 20012 share identify_tip_4, and 20007 and unknown
                        // codes show the same generic failure text.
                        switch (code) {
                            case 20000:
                                view.setRegistering(false);
                                view.showRegisterError("该手机号已经注册");
                                break;
                            case 20001:
                                view.setRegistering(false);
                                view.showRegisterError(App.getInstance().getString(R.string.identify_tip_3));
                                break;
                            case 20003:
                                view.setRegistering(false);
                                view.showRegisterError(App.getInstance().getString(R.string.identify_tip_2));
                                break;
                            case 20002:
                            case 20012:
                                view.setRegistering(false);
                                view.showRegisterError(App.getInstance().getString(R.string.identify_tip_4));
                                break;
                            case 20006:
                                view.setRegistering(false);
                                view.showRegisterError("非法参数");
                                break;
                            case 20007:
                                view.setRegistering(false);
                                view.showRegisterError("注册失败");
                                break;
                            default:
                                view.setRegistering(false);
                                view.showRegisterError("注册失败");
                        }
                    }
                });
    }
}
