/*
 * Shows a login screen with two tabs in a ViewFlipper: password login and SMS-code login. It also
 * has two third-party buttons handled by ThirdPartyLoginHelper. Both tabs submit through
 * submitLogin, which checks the agreement checkbox and empty fields before calling
 * PasswordLoginPresenter; results come back through onLoginSuccess and showLoginError. SMS code
 * requests go to SmsLoginPresenter, which reports its resend countdown to the inner
 * LoginCallbackImpl. The optional "from" extra, read into fromSource at the start of onCreate,
 * decides whether close and back work and where a successful login routes; onCreate also clears
 * stored cookies and tokens before anything is submitted.
 */
package com.welriza.app.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.mvp.presenter.PasswordLoginPresenter;
import com.welriza.app.mvp.presenter.SmsLoginPresenter;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.dialog.SwitchUrlDialog;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import rx.Observable;

import contract.ChangePhoneContract;
import contract.PasswordLoginContract;


/**
 * Acts as the LoginContractView for PasswordLoginPresenter and also hosts the SMS and third-party
 * login flows, all sharing tabIndex, isAgreed and fromSource.
 */
public class NewLoginActivity extends BaseActivity implements PasswordLoginContract.LoginView {

    private static final String TAG = "NewLoginActivity";

    /**
     * Values of the "from" extra: with either one the close icon is hidden and back does nothing;
     * ONLY_LOGIN_FROM also hides register and forgot-password, and a successful login then just
     * finishes.
     */
    public static final String RE_LOGIN_FROM = "re_login";
    public static final String ONLY_LOGIN_FROM = "only_login";

    private EditText mobileEdit;
    private EditText passwordEdit;
    private EditText quickMobileEdit;
    private EditText quickIdentifyEdit;
    private Button sendIdentifyBtn;
    private View mobileClear;
    private View quickMobileClear;
    private View quickIdentifyClear;
    private View passwordClear;
    private TextView tvProtocol;
    private Button loginBtn;
    private TextView tvRegister;
    private TextView tvForgetPwd;
    private View progressContainer;
    private String fromSource;
    /**
     * Lets other screens close this one by sending a "finish_me" broadcast; it is registered in
     * onCreate under the login permission and unregistered in onDestroy, so those two calls must
     * stay paired.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if ("finish_me".equals(intent.getAction())) {
                finish();
            }
        }
    };
    private ImageView checkBox;
    /*标志位，标志已经同意隐私政策和服务协议*/
    private boolean isAgreed;

    /**
     * Leaves fromSource null when the intent has no extras and "" when the extras lack "from";
     * every later check calls equals on a constant, so neither case throws and both act as the
     * default source.
     */
    private void readFromExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSource = extras.getString("from", "");
        }
    }

    private View quickLoginTabLine;

    /**
     * Handles both password and code login; it is created near the end of onCreate, so submitLogin
     * depends on that having run.
     */
    private PasswordLoginContract.LoginPresenter loginContract;
    private ThirdPartyLoginHelper loginPresenter;
    /**
     * Only requests SMS codes; the login with the received code still goes through loginContract.
     */
    private SmsLoginPresenter quickLoginPresenter;

    // 控制tab切换
    private ViewFlipper viewFlipper;
    /**
     * 0 means the password page (the flipper's first child) is showing and 1 the SMS-code page;
     * submitLogin reads it to pick which fields to send, and the tab listeners keep it in step
     * with the flipper.
     */
    private int tabIndex = 0;
    private TextView normalLoginBtn;
    private TextView quickLoginBtn;
    private View normalLoginTabLine;
    private ImageView ivClose;
    private boolean isCounting;

    /**
     * Must run after setContentView, and before the prefill block in onCreate, which writes into
     * quickMobileEdit.
     */
    private void bindViews() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFilpper);
        normalLoginBtn = (TextView) findViewById(R.id.normal_login_btn);
        quickLoginBtn = (TextView) findViewById(R.id.quick_login_btn);
        normalLoginTabLine = findViewById(R.id.normal_login_tab_line);
        quickLoginTabLine = findViewById(R.id.quick_login_tab_line);

        // Starts with the password tab highlighted, matching tabIndex 0 and the flipper's first
        // child.
        normalLoginBtn.setTextColor(0xFF6ACCBF);
        quickLoginBtn.setTextColor(0x802C2D2E);
        normalLoginTabLine.setVisibility(View.VISIBLE);
        quickLoginTabLine.setVisibility(View.INVISIBLE);

        normalLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the active tab only records the click; without this guard showPrevious
                // would flip the two-page flipper while tabIndex stays 0, and the highlight would
                // no longer match the page. Every exit path calls trackViewOnClick once.
                if (tabIndex == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                tabIndex = 0;
                normalLoginBtn.setTextColor(0xFF6ACCBF);
                quickLoginBtn.setTextColor(0x802C2D2E);
                normalLoginTabLine.setVisibility(View.VISIBLE);
                quickLoginTabLine.setVisibility(View.INVISIBLE);
                viewFlipper.showPrevious();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        quickLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Same guard as the password tab; tabIndex is set to 1 before showNext so both
                // stay in step.
                if (tabIndex == 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                normalLoginBtn.setTextColor(0x802C2D2E);
                quickLoginBtn.setTextColor(0xFF6ACCBF);
                normalLoginTabLine.setVisibility(View.INVISIBLE);
                quickLoginTabLine.setVisibility(View.VISIBLE);
                tabIndex = 1;
                viewFlipper.showNext();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //快捷登录
        quickMobileEdit = (EditText) findViewById(R.id.quick_login_layout).findViewById(R.id.et_mobile);
        // The quick-login widgets are looked up inside quick_login_layout because they reuse ids
        // such as et_mobile and iv_clear_mobile; the unscoped lookups in onCreate are meant for
        // the password page.
        quickIdentifyEdit = (EditText) findViewById(R.id.quick_login_layout).findViewById(R.id.et_identify);
        sendIdentifyBtn = (Button) findViewById(R.id.quick_login_layout).findViewById(R.id.btn_send_identify);
        quickMobileClear = findViewById(R.id.quick_login_layout).findViewById(R.id.iv_clear_mobile);
        quickIdentifyClear = findViewById(R.id.quick_login_layout).findViewById(R.id.iv_clear_identify);

        quickMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field holds text, so it never appears on an
                // empty field.
                if (TextUtils.isEmpty(s.toString())) {
                    quickMobileClear.setVisibility(View.GONE);
                } else {
                    quickMobileClear.setVisibility(View.VISIBLE);
                }
            }
        });
        quickIdentifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    quickIdentifyClear.setVisibility(View.GONE);
                } else {
                    quickIdentifyClear.setVisibility(View.VISIBLE);
                }
            }
        });
        quickMobileClear.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                quickMobileEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        quickIdentifyClear.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                quickIdentifyEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        quickIdentifyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the code keyboard submits like the login button; returning false leaves
                // the action unconsumed so the IME's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                }
                return false;
            }
        });

        sendIdentifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Trimmed before validation, so leading or trailing spaces don't fail the check;
                // an invalid number sends no request.
                String mobile = quickMobileEdit.getText().toString().trim();
                //1、判断手机号
                if (quickLoginPresenter.isValidMobile(mobile)) {
                    //2、请求验证码
                    quickLoginPresenter.submitSmsLogin(activityContext, mobile, "quick-login", null, "", "", "", "");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 提交登录
     */
    private void submitLogin() {

        // The agreement checkbox gates every login here, before any field is read; the third-party
        // listener repeats the same gate.
        if (!isAgreed) {
            App.getInstance().showToast("请勾选《星云用户协议》和《隐私政策》");
            return;
        }
        // Only the active tab's fields are checked and sent, so text left on the other tab is
        // ignored. Example: with tabIndex 1, a filled mobile and an empty code, the code toast
        // shows and nothing is sent.
        if (tabIndex == 0) {
            String mobile = mobileEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();

            if (TextUtils.isEmpty(mobile)) {
                App.getInstance().showToastIcon(R.string.login_mobile, 0);
                return;
            }

            if (TextUtils.isEmpty(password)) {
                App.getInstance().showToastIcon(R.string.login_password, 0);
                return;
            }
            // Both values are trimmed, so a password typed with surrounding spaces is sent without
            // them.
            loginContract.loginWithPassword(this, mobile, password);
        } else if (tabIndex == 1) {

            String mobile = quickMobileEdit.getText().toString().trim();
            String identify = quickIdentifyEdit.getText().toString().trim();

            if (TextUtils.isEmpty(mobile)) {
                App.getInstance().showToastIcon(R.string.login_mobile, 0);
                return;
            }

            if (TextUtils.isEmpty(identify)) {
                App.getInstance().showToastIcon(R.string.login_identify_hint, 0);
                return;
            }
            loginContract.loginWithCode(activityContext, mobile, identify);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a login instance already in the task and removes the
     * screens above it instead of stacking a second login; the slide-in animation is applied on
     * the caller.
     */
    public static void start(Activity from) {
        Intent intent = new Intent(from, NewLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.login_bottom_in, R.anim.login_bottom_slient);
    }

    public static void startWithFrom(Activity from, String source) {
        Intent intent = new Intent(from, NewLoginActivity.class);
        intent.putExtra("from", source);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.login_bottom_in, R.anim.login_bottom_slient);
    }

    /**
     * Takes any Context, which has no overridePendingTransition, so no transition animation is
     * set.
     */
    public static void startFromContext(Context context) {
        Intent intent = new Intent(context, NewLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The given from value becomes fromSource; with "course_detail" the caller later gets result
     * code 10001 carrying cookies and an isLogin flag.
     */
    public static void startForResult(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, NewLoginActivity.class);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The presenter is built directly in onCreate, so the one passed here is not kept.
     */
    @Override
    public void setPresenter(PasswordLoginContract.LoginPresenter presenter) {

    }

    /**
     * Lets presenters apply bindToLifecycle to their Observables so their subscriptions end with
     * this activity.
     */
    public <T> Observable.Transformer<T, T> lifecycleTransformer() {
        return bindToLifecycle();
    }

    public <T> LifecycleTransformer<T> untilEvent(@NonNull ActivityEvent lifecycleEvent) {
        return bindUntilEvent(lifecycleEvent);
    }

    /**
     * Runs after either tab's login succeeds. It records analytics, stores the user and copies the
     * persisted cookies for the API host into Flutter preferences. It then leaves according to
     * fromSource.
     */
    @Override
    public void onLoginSuccess(final UserInfo userInfo) {
        //Analytics:登录
        HashMap<String, Object> loginDataForProfile = new HashMap<>();
        loginDataForProfile.put("id", userInfo.getUser_id());
        loginDataForProfile.put("角色", userInfo.getRoleStr());
        // Empty profile fields are sent as "<null>" rather than an empty string; for example, an
        // empty province is recorded as "<null>".
        loginDataForProfile.put("性别", "".equals(userInfo.getGenderStr()) ? "<null>" : userInfo.getGenderStr());
        loginDataForProfile.put("省份", "".equals(userInfo.getProvince()) ? "<null>" : userInfo.getProvince());
        loginDataForProfile.put("学校", "".equals(userInfo.getSchool()) ? "<null>" : userInfo.getSchool());
        // Graduation year is reported for every role except 2; role 2 gets "<null>".
        loginDataForProfile.put("毕业时间", userInfo.getRole() != 2 ? userInfo.getGraduation_year() : "<null>");
        SensorsTracker.INSTANCE.profileSetWithUid(this,userInfo.getUser_id(), loginDataForProfile);
        SensorsTracker.INSTANCE.login2(userInfo.getUser_id());
        HashMap<String, Object> loginData = new HashMap<>();
        loginData.put("登录结果","成功");
        SensorsTracker.INSTANCE.trackEventWithProps(this,"登录_登录_点击",loginData);
        KeyboardUtil.hideKeyboardFromView(passwordEdit, activityContext);//隐藏软键盘
        UserInfoDao mUserInfoDao = new UserInfoDao(activityContext);
        // The user record is saved before any of the exits below, so it is stored whichever route
        // follows.
        mUserInfoDao.saveOrUpdate(userInfo);
        App.getInstance().setGuideShown(userInfo.is_complete());
        // A new PersistentCookieJar over the SharedPrefs persistor reads back the stored cookies
        // that match the current API URL; they are serialized with Gson below.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
        List<Cookie> newCookies = cookieJar.loadForRequest(HttpUrl.parse(ServerUrls.getApiUrl()));
        // For course_detail, the cookies go back both in the result intent (code 10001, isLogin
        // true) and in Flutter preferences; every other source stores only the preference copy
        // before routing.
        if ("course_detail".equals(fromSource)) {
            Intent intent = new Intent();
            intent.putExtra("cookies", new Gson().toJson(newCookies));
            intent.putExtra("isLogin",true);
            setResult(10001, intent);
            PreferenceUtil.putFlutterString(activityContext, "cookies", new Gson().toJson(newCookies));
            finish();
        } else {
            PreferenceUtil.putFlutterString(activityContext, "cookies", new Gson().toJson(newCookies));
            if (ONLY_LOGIN_FROM.equals(fromSource)) {
                finish();
            } else if (userInfo.getRole() == 0) {//未选择角色的时候
                NewChooseRoleAty.launch(this, userInfo, 1);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Every exit, including the finish_me broadcast, the close icon and back, goes through here,
     * so the slide-out animation always plays.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.login_bottom_slient, R.anim.login_bottom_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        // Must come before the close-icon and back-key checks, which read fromSource.
        readFromExtras();

        TextView switchBtn = (TextView) findViewById(R.id.btn_switch);
        // The server switch button shows only in non-release builds; after the dialog closes, its
        // label is refreshed to show whichever API URL is now set.
        if (App.getInstance().isReleaseBuild()) {
            switchBtn.setVisibility(View.GONE);
        } else {
            switchBtn.setText("切换服务器地址\n" + ServerUrls.getApiUrl());
            switchBtn.setVisibility(View.VISIBLE);
            switchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SwitchUrlDialog switchUrlDialog = new SwitchUrlDialog(activityContext);
                    switchUrlDialog.show();
                    switchUrlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            switchBtn.setText("切换服务器地址\n" + ServerUrls.getApiUrl());
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // The prefill block further down needs quickMobileEdit, which this call binds.
        bindViews();


        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        // Masks the password whatever input type the layout declares.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        loginBtn = (Button) findViewById(R.id.btn_login);
        // 注册
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forgetpwd);
        mobileClear = findViewById(R.id.iv_clear_mobile);

        passwordClear = findViewById(R.id.iv_clear_password);
        progressContainer = findViewById(R.id.progress_container);
        ivClose = (ImageView) findViewById(R.id.iv_close);

        // For re_login the user cannot dismiss the screen: the close icon is hidden here and
        // onKeyDown ignores back.
        if (RE_LOGIN_FROM.equals(fromSource)) {
            ivClose.setVisibility(View.GONE);
        }
        if (ONLY_LOGIN_FROM.equals(fromSource)) {
            ivClose.setVisibility(View.GONE);
            tvRegister.setVisibility(View.GONE);
            tvForgetPwd.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Closing from course_detail reports a failed login with empty cookies under
                // result code 10001, the same shape onKeyDown sends on back.
                if ("course_detail".equals(fromSource)) {
                    Intent intent = new Intent();
                    intent.putExtra("cookies", "");
                    intent.putExtra("isLogin",false);
                    setResult(10001, intent);
                }
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });




        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    mobileClear.setVisibility(View.GONE);
                } else {
                    mobileClear.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    passwordClear.setVisibility(View.GONE);
                } else {
                    passwordClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mobileClear.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mobileEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        passwordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                passwordEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The analytics event is sent before the register screen opens, on every tap.
                SensorsTracker.INSTANCE.trackEventByName(NewLoginActivity.this,"登录_注册按钮_点击");
                NewRegisterActivity.launch(NewLoginActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsTracker.INSTANCE.trackEventByName(NewLoginActivity.this,"登录_忘记密码_点击");
                // Passes the current mobile text untrimmed, so whatever is in the password tab's
                // field prefills the reset screen.
                ResetPwdActivity.launch(NewLoginActivity.this, mobileEdit.getText().toString());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Done on the password keyboard submits just like the login button, and the event is left
        // unconsumed.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                }
                return false;
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                submitLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Both third-party icons share one listener, which picks its action by view id.
        findViewById(R.id.iv_qq_login).setOnClickListener(thirdPartyClickListener);
        findViewById(R.id.iv_wechat_login).setOnClickListener(thirdPartyClickListener);

        {
            //清除网络请求的Cookie
            CookieJar cookieJar = ApiClient.getHttpClient().cookieJar();
            // Clears cookies held by the shared HTTP client when its jar supports clearing, so an
            // earlier session is not sent with the new login request.
            if (cookieJar != null && cookieJar instanceof ClearableCookieJar) {
                ((ClearableCookieJar) cookieJar).clear();
            }
            //清除我们自己保存的Cookie
            PreferenceUtil.putStringIfNotEmpty(this, "tokenKey", "");
            PreferenceUtil.putStringIfNotEmpty(this, "tokenValue", "");

            // The value from getAuthToken, when set, prefills both mobile fields and is then reset
            // to null, so it is used once; otherwise the stored user_mobile, or "", is used.
            String mobile = App.getInstance().getAuthToken();
            String savedMobile=PreferenceUtil.getStringWithDefault(this,"user_mobile","");
            if (mobile != null) {
                mobileEdit.setText(mobile);
                quickMobileEdit.setText(mobile);
                App.getInstance().setAuthToken(null);
            } else {
                mobileEdit.setText(savedMobile);
                quickMobileEdit.setText(savedMobile);
            }
        }
        // Presenters are created only after all views are bound; SmsLoginPresenter reports through
        // LoginCallbackImpl rather than through the activity itself.
        loginContract = new PasswordLoginPresenter(this);
        quickLoginPresenter = new SmsLoginPresenter(new LoginCallbackImpl());
        // Only senders holding the login permission can deliver finish_me; onDestroy unregisters
        // it. From Android 13 the receiver is marked not exported (the senders are this app's own
        // screens), which a target of 34 requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, new IntentFilter("finish_me"), getString(R.string.permission_login_name), null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, new IntentFilter("finish_me"), getString(R.string.permission_login_name), null);
        }
        loginPresenter = new ThirdPartyLoginHelper(this, fromSource);
        checkBox = findViewById(R.id.checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // isAgreed starts false on every launch, so the box must be ticked each time
                // before submitLogin or third-party login goes ahead.
                isAgreed = !isAgreed;
                checkBox.setImageResource(isAgreed ? R.drawable.icon_selected_square : R.drawable.icon_unselected_square);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        tvProtocol = findViewById(R.id.tv_protocol);
        String protocolContent = "已阅读并同意" + "《星云用户协议》"
                + "和" + "《隐私政策》";
        SpannableString protocolSpanString = new SpannableString(protocolContent);
        // Span ranges come from prefix lengths: the prefix is 6 chars and the prefix plus the
        // first title is 14, so the underline and first link cover [6,14); the second link covers
        // [15,21) after the one-char joiner.
        protocolSpanString.setSpan(new UnderlineSpan(), "已阅读并同意".length(),
                "已阅读并同意《星云用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolSpanString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                BrowerActivity.start(activityContext, "https://www.brand.example/terms/agreement/201806/");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, "已阅读并同意".length(), "已阅读并同意《星云用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolSpanString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                BrowerActivity.start(activityContext, "https://www.brand.example/terms/privacy/201806/");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, "已阅读并同意《星云用户协议》和".length(), "已阅读并同意《星云用户协议》和《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvProtocol.setText(protocolSpanString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Shares the agreement gate with submitLogin; if the box is unticked, it shows a toast and
     * returns before any auth call.
     */
    private View.OnClickListener thirdPartyClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {

            if (!isAgreed) {
                App.getInstance().showToast("请勾选《星云用户协议》和《隐私政策》");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            /*点击qq登录*/
            if (view.getId() == R.id.iv_qq_login) {
                loginPresenter.requestWechatAuth();
            /*点击微信登录*/
            } else if (view.getId() == R.id.iv_wechat_login) {
                loginPresenter.attach();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /*快捷登录验证码的回调*/
    public class LoginCallbackImpl implements ChangePhoneContract.View2 {

        /**
         * Private, so only this activity creates it; as an inner class it reaches the enclosing
         * activity's send button and lifecycle.
         */
        private LoginCallbackImpl() {}

        @Override
        public <T> Observable.Transformer<T, T> bindToLifecycle() {
            return NewLoginActivity.this.bindToLifecycle();
        }

        @Override
        public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent lifecycleEvent) {
            return NewLoginActivity.this.bindUntilEvent(lifecycleEvent);
        }

        @Override
        public void setPresenter(ChangePhoneContract.ViewState presenter) {
        }

        /**
         * Each tick sets the button text to the seconds left followed by the resend suffix; at 0
         * the button is re-enabled and gets its normal label back. Example: ticks 3, 2, 1 show the
         * countdown, and 0 restores the send label.
         */
        @Override
        public void showCountdown(long time) {

            if (time > 0) {
                isCounting = true;
            } else {
                isCounting = false;
            }
            sendIdentifyBtn.setText(time + "秒后重发");
            if (time == 0) {
                sendIdentifyBtn.setEnabled(true);
                sendIdentifyBtn.setText(R.string.login_send_identify);
            }
        }

        @Override
        public void onCodeSent() {
        }

        @Override
        public void showMessage(String msg) {
            App.getInstance().showToastIcon(msg, 0);
        }

        @Override
        public void setSendEnabled(boolean enable) {
            sendIdentifyBtn.setEnabled(enable);
        }

        /**
         * Hands the SMS presenter this activity's support FragmentManager.
         */
        @Override
        public FragmentManager getDialogHost() {
            return getSupportFragmentManager();
        }
    }

    @Override
    public void setLoginEnabled(boolean loading) {
        progressContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
        loginBtn.setText(loading ? "登录" : "");
    }

    /**
     * An empty message shows no toast, but the failed result is still tracked.
     */
    @Override
    public void showLoginError(String message) {

        if (!TextUtils.isEmpty(message)) {
            App.getInstance().showToastIcon(message, 0);
        }
        HashMap<String, Object> loginData = new HashMap<>();
        loginData.put("登录结果","失败");
        SensorsTracker.INSTANCE.trackEventWithProps(this,"登录_登录_点击",loginData);
    }

    /**
     * Forwards every result so ThirdPartyLoginHelper can complete the auth flows it starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pairs with registerReceiver in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. For re_login and only_login it does nothing, so the user must
        // log in. For course_detail it first sets the failed result, and other sources simply
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!RE_LOGIN_FROM.equals(fromSource) && !ONLY_LOGIN_FROM.equals(fromSource)) {
                if ("course_detail".equals(fromSource)) {
                    Intent intent = new Intent();
                    intent.putExtra("cookies", "");
                    intent.putExtra("isLogin",false);
                    setResult(10001, intent);
                }
                finish();
            }
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
