/*
 * Requests an SMS verification code from the passport server and runs a 60-second resend
 * countdown. submitSmsLogin disables the send control and calls getSmsCode. Code 1 triggers
 * onCodeSent and the countdown; codes 30000 and 31000 open a RiskControlDialog whose result
 * resubmits the same request with its ticket, random string and signature; other codes show the
 * server message. isValidMobile is a separate check with toasts that callers can run before
 * sending.
 */
package com.welriza.app.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.widget.dialog.RiskControlDialog;

import api.AuthApi;
import api.UserApi;

import prefs.PrefKeys;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import contract.ChangePhoneContract;

import base.BaseResponse;

public class SmsLoginPresenter implements ChangePhoneContract.ViewState {

    private final ChangePhoneContract.View2 view;

    private AuthApi loginApi;

    /**
     * Registers with the view and builds an AuthApi from the default client during construction.
     */
    public SmsLoginPresenter(@NonNull ChangePhoneContract.View2 contract) {
        view = contract;
        view.setPresenter(this);
        loginApi = ApiClient.getApiRetrofit().create(AuthApi.class);
    }

    @Override
    public void start() {
    }

    @Override
    public void submitSmsLogin(final Context context, final String mobile, final String areaCode, String identifyCode, final String ticket,
                               final String randstr, final String sig, final String verifyType) {
        // Disabled for the whole request. Only the error path, the dialog path and other failure
        // codes re-enable it; success keeps it off while the countdown runs.
        view.setSendEnabled(false);
        ApiClient.createRetrofit(ServerUrls.getPassportUrl()).create(UserApi.class)
                .getSmsCode(
                        mobile,
                        areaCode,
                        identifyCode,
                        ticket,
                        randstr,
                        sig,
                        verifyType
                )
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(context) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // An empty or null ticket marks a first attempt, and a non-empty one comes
                        // from the dialog retry. The two branches differ only by a toast on
                        // success.
                        if (TextUtils.isEmpty(ticket)) {
                            if (response.getCode() == 1) {
                                view.setSendEnabled(false);
                                view.onCodeSent();
                                runCountdown(view, 60);
                            } else
                                if (response.getCode() == 30000 || response.getCode() == 31000) {
                                    // Retry with the risk-control verification result
                                    view.setSendEnabled(true);
                                    // The dialog result calls submitSmsLogin again with the
                                    // verification ticket, random string and signature, and with
                                    // verifyType "message". If that retry again gets 30000 or
                                    // 31000, another dialog opens.
                                    final RiskControlDialog riskDialog = new RiskControlDialog();
                                    riskDialog.showDialog(view.getDialogHost());
                                    riskDialog.setResultListener(new RiskControlDialog.VerifyResultListener() {
                                        @Override
                                        public void onVerifyResult(String ticket, String randStr, String sign) {
                                            submitSmsLogin(context, mobile, areaCode, identifyCode, ticket, randStr, sign, "message");
                                        }
                                    });
                                } else {
                                    view.setSendEnabled(true);
                                    view.showMessage(response.getMsg());
                                }
                        } else {
                            if (response.getCode() == 1) {
                                // Only the retry path shows this toast; the first attempt relies
                                // on onCodeSent alone.
                                App.getInstance().showToastIcon("已发送短信验证码", 0);
                                view.setSendEnabled(false);
                                view.onCodeSent();
                                runCountdown(view, 60);
                            } else
                                if (response.getCode() == 30000 || response.getCode() == 31000) {
                                    // Retry with the risk-control verification result
                                    view.setSendEnabled(true);
                                    final RiskControlDialog riskDialog = new RiskControlDialog();
                                    riskDialog.showDialog(view.getDialogHost());
                                    riskDialog.setResultListener(new RiskControlDialog.VerifyResultListener() {
                                        @Override
                                        public void onVerifyResult(String ticket, String randStr, String sign) {
                                            submitSmsLogin(context, mobile, areaCode, identifyCode, ticket, randStr, sign, "message");
                                        }
                                    });
                                } else {
                                    view.setSendEnabled(true);
                                    view.showMessage(response.getMsg());
                                }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After ZXSubscriber's handling the send control is turned back on, so a
                        // failed request leaves it enabled.
                        super.onError(e);
                        view.setSendEnabled(true);
                    }
                });
    }

    /**
     * Empty or null input shows the login_mobile toast and returns false. Otherwise the whole
     * string must match PrefKeys.MOBILE_REGEX, not just a part of it, and a mismatch shows
     * login_mobile_wrong.
     */
    public boolean isValidMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            App.getInstance().showToastIcon(R.string.login_mobile, 0);
            return false;
        }

        Pattern p = Pattern.compile(PrefKeys.MOBILE_REGEX);
        Matcher m = p.matcher(mobile);
        boolean b = m.matches();

        if (!m.matches()) {
            App.getInstance().showToastIcon(R.string.login_mobile_wrong, 0);
        }

        return b;
    }

    private void runCountdown(final ChangePhoneContract.View2 view, final int x) {
        // interval has no start delay and emits 0, 1, 2 … on RxJava's computation scheduler.
        // take(x + 1) keeps x + 1 ticks and map turns them into x down to 0, so x = 60 shows 60,
        // 59, …, 0 over about 60 seconds.
        Observable.interval(0, 1, TimeUnit.SECONDS) // 每秒run一次
                .compose(view.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .take(x + 1)// 限制次数
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long arg) {
                        // 将事件转换为倒数
                        return x - arg;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long num) {
                        view.showCountdown(num);
                    }
                });
    }
}
