/*
 * Lets the signed-in user link or unlink a WeChat account and a QQ account. onCreate registers for
 * EventBus and loads the user's auth records, which set wechatState, qqState and the row labels;
 * row taps are ignored until that load succeeds. Binding first runs the platform login: WeChat's
 * result arrives as an EventBus event and QQ's through a callback. A verification dialog then
 * opens, and its confirm sends the bind request. Unbinding goes straight to the dialog and then
 * the removal request, and every successful bind or unbind reloads the auth records so states and
 * labels stay current.
 */
package com.welriza.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.login.QqLoginHandle;
import com.welriza.app.activity.login.WechatLoginHandle;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.user.AuthItem;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.mvp.presenter.SmsLoginPresenter;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.CommonIdentifyDialog;

import api.LoginApi;
import api.UserApi;

import java.util.List;

import base.BaseResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BindAccountAty extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BindAccountAty.class.getSimpleName();

    private TitleBar titleBar;
    private FrameLayout wechatBindLayout;
    private TextView wechatTip1;
    private TextView wechatTip2;
    private FrameLayout qqBindLayout;
    private TextView qqTip1;
    private TextView qqTip2;

    private final int requestCodeWechat = 100;
    private final int requestCodeQq = 101;
    private final int resultCodeWechat = 200;
    private final int resultCodeQq = 201;

    private CommonIdentifyDialog identifyDialog;

    /**
     * Only loadAuthInfo changes these. A failed load leaves them at their previous values, so rows
     * stay inert while they are still -1.
     */
    private int wechatState = -1; // -1:未初始化状态  0:没绑定  1:绑定了
    private int qqState = -1; // -1:未初始化状态  0:没绑定  1:绑定了
    /**
     * Record ids of the current bindings, sent as the removal target. They keep the last loaded
     * value and only mean something while the matching state is 1.
     */
    private int wechatId; //微信绑定记录的id
    private int qqId; //QQ绑定记录的id


    /**
     * Hold the pending bind's third-party data between the platform login and the dialog confirm.
     * The confirm listeners read these fields when confirm is pressed, not when they are created,
     * and a row tap clears them first so data from an earlier attempt is not reused.
     */
    private String nickname = "";
    private String authData = "";

    /**
     * Created lazily on the first bind tap and kept for later taps; the QQ handle also receives
     * forwarded activity results.
     */
    private QqLoginHandle qqLoginHelper;
    private WechatLoginHandle wechatLoginHandle;

    public static void start(Context context) {
        Intent intent = new Intent(context, BindAccountAty.class);
        context.startActivity(intent);
    }

    /**
     * Forwards a phone login to the presenter, passing empty strings for its four remaining
     * arguments.
     */
    public static void startLogin(SmsLoginPresenter presenter, BaseActivity activity, String countryCode, String phone, String code) {
        presenter.submitSmsLogin(activity, countryCode, phone, code, "", "", "", "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        // Registration has to be in place before the WeChat login so the result event can reach
        // onBindAuthEvent. It is undone in onDestroy so no events reach a destroyed screen.
        EventBus.getDefault().register(this);
        initViews();
        loadAuthInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        wechatBindLayout = findViewById(R.id.fl_bind_wechat);
        wechatTip1 = findViewById(R.id.tv_wechat_bind_tip1);
        wechatTip2 = findViewById(R.id.tv_wechat_bind_tip2);
        qqBindLayout = findViewById(R.id.fl_bind_qq);
        qqTip1 = findViewById(R.id.tv_qq_bind_tip1);
        qqTip2 = findViewById(R.id.tv_qq_bind_tip2);

        //设置顶部栏
        titleBar.setTitle("账号绑定");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        wechatBindLayout.setOnClickListener(this);
        qqBindLayout.setOnClickListener(this);
    }

    //加载所有的微信、QQ绑定信息
    private void loadAuthInfo() {
        // Fetches the user profile and rebuilds both rows from its auth list. It runs once at
        // start and again after every successful bind or unbind.
        ApiClient.getApiRetrofit()
                .create(UserApi.class)
                .getUserInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>(activityContext) {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        if (userInfo != null) {
                            if (userInfo.getCode() == 1) {
                                List<AuthItem> auth = userInfo.getAuths();
                                // Both states drop to 0 before the scan, so a type missing from
                                // the list reads as unbound; an item of type qq or wechat then
                                // sets its state to 1 and stores its id and nickname. For example,
                                // a list holding only a wechat item ends with wechatState 1 and
                                // qqState 0, and the QQ row is reset to its bind label below.
                                qqState = 0;
                                wechatState = 0;
                                for (int i = 0; i < auth.size(); i++) {
                                    AuthItem item = auth.get(i);
                                    if ("qq".equals(item.type)) {
                                        qqState = 1;
                                        qqId = item.id;
                                        qqTip1.setText(item.nickname);
                                        qqTip1.setVisibility(View.VISIBLE);
                                        qqTip2.setText("解绑");
                                    }
                                    if ("wechat".equals(item.type)) {
                                        wechatState = 1;
                                        wechatId = item.id;
                                        wechatTip1.setText(item.nickname);
                                        wechatTip1.setVisibility(View.VISIBLE);
                                        wechatTip2.setText("解绑");
                                    }
                                }
                                //微信未绑定
                                if (wechatState != 1) {
                                    wechatTip1.setText("");
                                    wechatTip1.setVisibility(View.GONE);
                                    wechatTip2.setText("绑定");
                                }
                                //QQ未绑定
                                if (qqState != 1) {
                                    qqTip1.setText("");
                                    qqTip1.setVisibility(View.GONE);
                                    qqTip2.setText("绑定");
                                }
                            } else {
                                // A code other than 1 only shows the server message; states and
                                // labels are left untouched.
                                App.getInstance().showToast(userInfo.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindAuthEvent(Event<String> event) {
        // Only events with code 10010 are handled, and the WeChat login handle is finished for any
        // such event. The data is then used as the auth payload unless it is cancel, deny or
        // other, which end the flow without a dialog.
        if (event.getCode() == C.EventCode.EC_10010) {
            wechatLoginHandle.dismissProgress();
            if (!"cancel".equals(event.getData()) && !"deny".equals(event.getData()) && !"other".equals(event.getData())) {
                authData = event.getData();
                identifyDialog = CommonIdentifyDialog.newInstance();
                identifyDialog.setActivity(this);
                // The dialog uses the bind-auth form type and the app's stored user mobile. Its
                // confirm hands back two strings, which requestBind sends as country code and
                // phone.
                identifyDialog.setDialogData("绑定账号", "bind-auth", App.getInstance().getUserMobile(), null);
                identifyDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String form, String value) {
                        requestBind(form, value, authData, null, "wechat");
                    }
                });
                identifyDialog.showDialog(getSupportFragmentManager());
            }

        }
    }

    /**
     * 绑定
     */
    private void requestBind(String countryCode, String phone, String authData, String name, String thirdRegType) {
        // Exactly one of the wechat and qq arguments carries the auth data, chosen by
        // thirdRegType; any type other than wechat is sent as qq. The request goes to the passport
        // server rather than the default API client.
        String wechat = null;
        String qq = null;
        if ("wechat".equals(thirdRegType)) {
            wechat = authData;
        } else {
            qq = authData;
        }
        ApiClient.createRetrofit(ServerUrls.getPassportUrl())
                .create(LoginApi.class)
                .bindAccount(countryCode,
                        phone,
                        qq,
                        wechat,
                        null,
                        null,
                        name,
                        thirdRegType)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuickLoginResponse>(activityContext) {
                    @Override
                    public void onNext(QuickLoginResponse bindResponse) {
                        super.onNext(bindResponse);
                        if (bindResponse != null) {
                            // The dialog is closed only on success. A failure message or an error
                            // just turns its confirm loading state off and leaves it open.
                            if (bindResponse.getCode() == 1) {
                                if (identifyDialog != null) {
                                    identifyDialog.dismiss();
                                }
                                App.getInstance().showToast("绑定成功");
                                // Reloading, rather than setting the state locally, picks up the
                                // new record's id, which a later unbind needs.
                                loadAuthInfo();
                            } else {
                                App.getInstance().showToast(bindResponse.getMsg());
                                if (identifyDialog != null) {
                                    identifyDialog.setConfirmLoading(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (identifyDialog != null) {
                            identifyDialog.setConfirmLoading(false);
                        }
                    }
                });
    }

    /**
     * 解绑账号
     */
    private void requestUnbind(int bindID, String verificationCode, String aes_hex) {
        // The record id is sent as a string. The dialog's two confirm values are passed on, in the
        // order received, as verificationCode and aes_hex.
        ApiClient.getApiRetrofit()
                .create(UserApi.class)
                .removeBind(bindID + "", verificationCode, aes_hex)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(activityContext) {
                    @Override
                    public void onNext(BaseResponse unBindResponse) {
                        super.onNext(unBindResponse);
                        if (unBindResponse != null) {
                            if (unBindResponse.getCode() == 1) {
                                if (identifyDialog != null) {
                                    identifyDialog.dismiss();
                                }
                                App.getInstance().showToast("解绑成功");
                                // The reload sends the removed row back to its bind label through
                                // loadAuthInfo's reset step.
                                loadAuthInfo();
                            } else {
                                App.getInstance().showToast(unBindResponse.getMsg());
                                if (identifyDialog != null) {
                                    identifyDialog.setConfirmLoading(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (identifyDialog != null) {
                            identifyDialog.setConfirmLoading(false);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the QQ handle only after a QQ bind tap has created it; before that, only
        // the base class sees them.
        if (qqLoginHelper != null) {
            qqLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_bind_wechat: //微信状态
                // The early return keeps taps inert until the first successful load has set the
                // state to 0 or 1.
                if (wechatState == -1) { //未初始化完成
                    return;
                }
                if (wechatState == 0) { //未绑定
                    nickname = "";
                    authData = "";
                    if (wechatLoginHandle == null) {
                        wechatLoginHandle = new WechatLoginHandle(this);
                    }
                    // No dialog opens here; it opens later in onBindAuthEvent when the login
                    // result is posted.
                    wechatLoginHandle.startWechatLogin();
                } else { //已绑定
                    // A fresh dialog replaces the field each time, so bind and unbind responses
                    // always act on the most recently opened dialog.
                    identifyDialog = CommonIdentifyDialog.newInstance();
                    identifyDialog.setActivity(this);
                    identifyDialog.setDialogData("解绑账号", "remove-bind", App.getInstance().getUserMobile(), null);
                    identifyDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String form, String value) {
                            // wechatId is read when confirm is pressed, so it reflects the latest
                            // load.
                            requestUnbind(wechatId, form, value);
                        }
                    });
                    identifyDialog.showDialog(getSupportFragmentManager());
                }
                break;
            case R.id.fl_bind_qq: //QQ状态
                if (qqState == -1) { //未初始化完成
                    return;
                }
                if (qqState == 0) { //未绑定
                    nickname = "";
                    authData = "";
                    if (qqLoginHelper == null) {
                        qqLoginHelper = new QqLoginHandle(this);
                    }
                    // Unlike WeChat, QQ returns its result through this callback, as an access
                    // token plus a user-info JSON string.
                    qqLoginHelper.login(new QqLoginHandle.LoginCallback() {
                        @Override
                        public void onLoginResult(String accessToken, String userInfoJson) {
                            try {
                                // The JSON must contain a nickname, because getString throws when
                                // the key is missing. The catch below then shows a parse-failure
                                // toast and opens no dialog.
                                JSONObject obj = new JSONObject(userInfoJson);
                                nickname = obj.getString("nickname");
                                authData = accessToken;
                                identifyDialog = CommonIdentifyDialog.newInstance();
                                identifyDialog.setActivity(BindAccountAty.this);
                                identifyDialog.setDialogData("绑定账号", "bind-auth", App.getInstance().getUserMobile(), null);
                                identifyDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(String form, String value) {
                                        // Sends the access token as the auth data and the QQ
                                        // nickname as the name, which the WeChat path leaves null.
                                        requestBind(form, value, authData, nickname, "qq");
                                    }
                                });
                                identifyDialog.showDialog(getSupportFragmentManager());
                            } catch (Exception e) {
                                e.printStackTrace();
                                App.getInstance().showToast("解析数据失败");
                            }
                        }
                    });
                } else { //已绑定
                    identifyDialog = CommonIdentifyDialog.newInstance();
                    identifyDialog.setActivity(this);
                    identifyDialog.setDialogData("解绑账号", "remove-bind", App.getInstance().getUserMobile(), null);
                    identifyDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String form, String value) {
                            // Same removal flow as WeChat, with the QQ record id.
                            requestUnbind(qqId, form, value);
                        }
                    });
                    identifyDialog.showDialog(getSupportFragmentManager());
                }
                break;
        }
    }
}
