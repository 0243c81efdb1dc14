/*
 * Drives a password-reset screen: the user enters a mobile number, asks SmsLoginPresenter for an
 * SMS code, then submits the code and a new password to AuthApi.resetPassword. On a success code
 * the screen logs in with the mobile and new password, stores the returned tokens and user data,
 * opens the main screen and finishes. Three text watchers keep per-field flags that gate the
 * confirm button. A counting flag set by showCountdown stops the mobile watcher from re-enabling
 * the send button during a countdown. A layout-change listener on the scroll view treats height
 * jumps larger than a quarter of the screen as the keyboard opening or closing, and animates the
 * form and title to match.
 */
package com.welriza.app.activity.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.user.QuickLoginResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.mvp.presenter.SmsLoginPresenter;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.ActivityLauncher;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PasswordValidator;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.ViewUtil;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.AuthApi;
import api.LoginApi;
import api.UserApi;

import prefs.PrefKeys;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;

import contract.ChangePhoneContract;

import base.BaseResponse;

public class ResetPwdActivity extends BaseActivity implements ChangePhoneContract.View2 {
    private View contentView;

    /**
     * Built once at construction from the shared Retrofit instance and used by submitResetForm for
     * the reset request. The follow-up login builds its own client against the passport URL.
     */
    private AuthApi resetApi = ApiClient.getApiRetrofit().create(AuthApi.class);
    private EditText mobileEdit;
    private ImageView clearMobileView;
    private EditText identifyEdit;
    private ImageView clearIdentifyView;
    private Button sendIdentifyButton;
    private EditText passwordEdit;
    private ImageView clearPasswordView;
    private Button confirmButton;
    /**
     * Compiled once from PrefKeys.MOBILE_REGEX; isValidMobile requires the whole trimmed input to
     * match, not just a substring.
     */
    private Pattern mobilePattern = Pattern.compile(PrefKeys.MOBILE_REGEX);
    /**
     * These three flags record whether each field was non-empty after its last edit. Every watcher
     * recomputes the confirm button from all three, so the button is enabled only while all fields
     * hold text.
     */
    private boolean mobileHasText;
    private boolean identifyHasText;
    private boolean passwordHasText;

    private ScrollView scrollView;
    private int screenHeight;
    /**
     * Set to a quarter of screenHeight near the end of initViews. The layout listener treats any
     * bottom change larger than this as the keyboard opening or closing.
     */
    private int keyboardThreshold;
    /**
     * Bottom margin of the content view, captured by a posted runnable and restored when the
     * keyboard closes. It stays 0 until that runnable has run.
     */
    private int bottomOffset;
    /**
     * The three state values are only compared for equality. offsetState holds the latest keyboard
     * event so animation end callbacks can set the title alpha that matches it, even if the
     * keyboard toggled mid-animation.
     */
    private static final int STATE_NORMAL = 12;
    private static final int STATE_KEYBOARD_SHOWN = 22;
    private static final int STATE_KEYBOARD_HIDDEN = 32;
    private int offsetState = STATE_NORMAL;
    private View titleView;
    /**
     * True while an SMS countdown is running, as reported through showCountdown. The mobile
     * watcher checks it before touching the send button.
     */
    private boolean counting;
    private SmsLoginPresenter presenter;

    /**
     * Looks up the views, wires every listener and creates the presenter last. It must run after
     * setContentView and before onCreate fills the mobile field, so that the prefilled text passes
     * through the watchers.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clearMobileView = (ImageView) findViewById(R.id.iv_clear_mobile);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        clearIdentifyView = (ImageView) findViewById(R.id.iv_clear_identify);
        identifyEdit = (EditText) findViewById(R.id.et_identify);
        clearPasswordView = (ImageView) findViewById(R.id.iv_clear_password);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        sendIdentifyButton = (Button) findViewById(R.id.btn_send_identify);

        // Both buttons start disabled, and the watchers enable them as the fields fill.
        confirmButton.setEnabled(false);
        sendIdentifyButton.setEnabled(false);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.tv_title);
        // The margin is read in a posted runnable, which runs after the current message. Until
        // then bottomOffset is 0, and the keyboard-hidden branch falls back to 10dp.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                bottomOffset = ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams()).bottomMargin;
            }
        });
        // Opens the keyboard on the mobile field 800 ms after setup. If the window resizes for the
        // keyboard, the layout listener below sees the shrink.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(mobileEdit, ResetPwdActivity.this);
            }
        }, 800);

        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, final int oldBottom) {
                // A zero bottom means the view had no earlier layout or has none now, so no height
                // change can be measured.
                if (oldBottom == 0 || bottom == 0) {
                    return;
                }

                // Positive when the scroll view got shorter. For example, on a 1920px screen the
                // threshold is 480, and a bottom moving from 1800 to 1000 gives 800, which counts
                // as the keyboard opening.
                final int offsetY = oldBottom - bottom;
                // The layout shrank by more than a quarter of the screen: the keyboard opened
                if (offsetY > keyboardThreshold) {
                    LogUtil.debug(className, "弹出键盘");
                    offsetState = STATE_KEYBOARD_SHOWN;
                    // Shrinks the bottom margin to 10dp so more of the form fits above the
                    // keyboard.
                    ViewUtil.setMargins(contentView, 0, 0, 0, DensityUtil.dp2px(activityContext, 10));
                    // Posting with zero delay moves the scroll to a later message, after the
                    // current layout pass has settled the new height.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    }, 0);

                    // Starts the content shifted down by the lost height (800px in the example)
                    // and slides it back to 0 over 300 ms, so it appears to rise with the
                    // keyboard.
                    ObjectAnimator y = ObjectAnimator.ofFloat(contentView, "translationY", Math.abs(offsetY), 0);
                    y.setDuration(300);
                    y.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Reads the state when the animation ends instead of assuming it,
                            // because a quick close within the 300 ms would have switched
                            // offsetState and started the fade-in.
                            if (offsetState == STATE_KEYBOARD_SHOWN) {
                                titleView.setAlpha(0);
                            } else {
                                titleView.setAlpha(1);
                            }
                        }
                    });
                    y.setInterpolator(new LinearInterpolator());
                    y.start();
                    // The title is hidden at once; the end listener only re-applies the final
                    // value.
                    titleView.setAlpha(0);
                // The layout grew by more than a quarter of the screen: the keyboard closed
                } else if (bottom != 0 && bottom - oldBottom > keyboardThreshold) {
                    LogUtil.debug(className, "关闭键盘");
                    offsetState = STATE_KEYBOARD_HIDDEN;
                    // Restores the captured margin, or uses 10dp if the startup runnable has not
                    // yet recorded a positive value.
                    ViewUtil.setMargins(contentView, 0, 0, 0, bottomOffset > 0 ? bottomOffset : DensityUtil.dp2px(activityContext, 10));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    }, 0);

                    // Fades the title back in over the same 300 ms as the slide. The end listener
                    // forces the alpha that matches offsetState in case the keyboard reopened in
                    // the meantime.
                    ObjectAnimator title = ObjectAnimator.ofFloat(
                            titleView, "alpha", 0, 1
                    );
                    title.setDuration(300);
                    title.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (offsetState == STATE_KEYBOARD_HIDDEN) {
                                titleView.setAlpha(1);
                            } else {
                                titleView.setAlpha(0);
                            }
                        }
                    });
                    title.setInterpolator(new LinearInterpolator());
                    // Starts the content above its rest position by the regained height minus the
                    // original margin, then slides it down to 0. For example, an 800px jump with a
                    // 40px margin starts at -760.
                    ObjectAnimator y = ObjectAnimator.ofFloat(contentView, "translationY", -(Math.abs(oldBottom - bottom)
                                    - bottomOffset
                            ), 0);
                    y.setDuration(300);
                    y.setInterpolator(new LinearInterpolator());
                    y.start();
                    title.start();
                }
            }
        });
        // Although set after the listener is registered, these are assigned within initViews,
        // before any layout pass can reach the listener.
        screenHeight = DeviceUtils.getScreenSize().y;
        keyboardThreshold = screenHeight / 4;

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field hides its clear icon and, unless a countdown is running,
                // disables the send button; typing does the reverse. The counting check keeps
                // edits from re-enabling sending before the timer ends.
                if (TextUtils.isEmpty(s.toString())) {
                    clearMobileView.setVisibility(View.GONE);
                    mobileHasText = false;
                    if (!counting) {
                        sendIdentifyButton.setEnabled(false);
                    }
                } else {
                    clearMobileView.setVisibility(View.VISIBLE);
                    mobileHasText = true;
                    if (!counting) {
                        sendIdentifyButton.setEnabled(true);
                    }
                }

                confirmButton.setEnabled(mobileHasText && identifyHasText && passwordHasText);
            }
        });
        identifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the mobile watcher, without the send button. Emptiness is judged
                // on the raw text, so a code of only spaces still enables confirm and is then
                // rejected by the trimmed check in submitResetForm.
                if (TextUtils.isEmpty(s.toString())) {
                    clearIdentifyView.setVisibility(View.GONE);
                    identifyHasText = false;
                } else {
                    clearIdentifyView.setVisibility(View.VISIBLE);
                    identifyHasText = true;
                }

                confirmButton.setEnabled(mobileHasText && identifyHasText && passwordHasText);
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
                // Emptiness is judged on the raw text here as well; PasswordValidator applies the
                // actual rules at submit time.
                if (TextUtils.isEmpty(s.toString())) {
                    clearPasswordView.setVisibility(View.GONE);
                    passwordHasText = false;
                } else {
                    clearPasswordView.setVisibility(View.VISIBLE);
                    passwordHasText = true;
                }

                confirmButton.setEnabled(mobileHasText && identifyHasText && passwordHasText);
            }
        });

        // Each clear icon empties its field with setText. That fires the matching watcher, so the
        // flags, icon visibility and button states update just as for manual deletion.
        clearMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileEdit.setText("");
            }
        });
        clearIdentifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                identifyEdit.setText("");
            }
        });
        clearPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");
            }
        });
        sendIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only when the trimmed number fully matches the pattern. A malformed
                // non-empty number gets a toast from isValidMobile, and an empty one is ignored
                // without a message. The presenter receives the "reset-password" purpose, with the
                // remaining arguments empty or null.
                String mobile = mobileEdit.getText().toString().trim();
                if (isValidMobile(mobile)) {
                    presenter.submitSmsLogin(ResetPwdActivity.this, mobile, "reset-password", null, "", "", "", "");
                }
            }
        });
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false leaves the event unconsumed, so
                // the keyboard's default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitResetForm();
                }
                return false;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitResetForm();
            }
        });
        // Created last, because the click handlers above read it only when tapped, which happens
        // after initViews returns. The presenter receives this activity as its view.
        presenter = new SmsLoginPresenter(this);
    }

    /**
     * Returns false without a message for empty input, so callers that need an empty-field message
     * show their own. A non-empty value that fails the full match shows the wrong-mobile toast.
     */
    private boolean isValidMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }

        Matcher m = mobilePattern.matcher(mobile);
        boolean isMatch = m.matches();
        if (!m.matches()) {
            App.getInstance().showToastIcon(R.string.login_mobile_wrong, Toast.LENGTH_SHORT);
        }
        return isMatch;
    }

    /**
     * Logs in through LoginApi on the passport host. On code 1 it writes the login flag, the
     * mobile and the token pair to preferences before requesting the user profile. submitResetForm
     * calls it with the mobile and the new password.
     */
    private void loginWithIdentifyCode(final String mobile, String identifyCode) {
        ApiClient.createRetrofit(ServerUrls.getPassportUrl())
                .create(LoginApi.class)
                .login(mobile, identifyCode)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuickLoginResponse>() {
                    @Override
                    public void onNext(QuickLoginResponse quickLoginResponse) {
                        super.onNext(quickLoginResponse);
                        if (quickLoginResponse.getCode() == 1) {
                            PreferenceUtil.putBoolean2(ResetPwdActivity.this, PrefKeys.KEY_IS_LOGIN, true);
                            PreferenceUtil.putString2(ResetPwdActivity.this, "user_mobile", mobile);
                            PreferenceUtil.putString2(ResetPwdActivity.this, "tokenKey", quickLoginResponse.data.tokenKey);
                            PreferenceUtil.putString2(ResetPwdActivity.this, "tokenValue", quickLoginResponse.data.tokenValue);
                            ApiClient.getApiRetrofit().create(UserApi.class)
                                    .getUserInfo()
                                    .compose(ResetPwdActivity.this.bindToLifecycle())
                                    .compose(RxSchedulers.applySchedulers())
                                    .subscribe(new ZXSubscriber<UserInfo>(ResetPwdActivity.this){
                                        @Override
                                        public void onNext(UserInfo userInfo) {
                                            super.onNext(userInfo);
                                            // Only code 1 continues; any other code leaves this
                                            // activity open.
                                            if (userInfo.getCode() == 1) {
                                                PreferenceUtil.putString2(ResetPwdActivity.this, "user_id", userInfo.getUser_id());
                                                new UserInfoDao(ResetPwdActivity.this).saveOrUpdate(userInfo);
                                                KeyboardUtil.hideKeyboardFromView(passwordEdit, ResetPwdActivity.this.activityContext);
                                                // The guide flag follows the profile's completeness.
                                                // An incomplete profile launches MainActivity
                                                // together with the welcome intent from
                                                // PerfectInfoTipActivity, while a complete one goes
                                                // straight to MainActivity.
                                                App.getInstance().setGuideShown(userInfo.is_complete());
                                                if (!userInfo.is_complete()) {
                                                    Intent mainIntent = new Intent(ResetPwdActivity.this, MainActivity.class);
                                                    Intent welcomeIntent = PerfectInfoTipActivity.createWelcomeIntent(ResetPwdActivity.this, userInfo);
                                                    ActivityLauncher.startActivities(ResetPwdActivity.this, mainIntent, welcomeIntent);
                                                } else {
                                                    MainActivity.start2(ResetPwdActivity.this);
                                                }
                                                sendBroadcast(new Intent("finish_me"));
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                        }
                                    });
                        } else {
                            // Non-success codes map to toasts: 20010 and 20011 have fixed
                            // messages, and any other code shows the server's msg.
                            if (quickLoginResponse.getCode() == 20010) {
                                App.getInstance().showToastIcon("账号不存在", 0);
                            } else if (quickLoginResponse.getCode() == 20011) {
                                App.getInstance().showToastIcon("密码错误", 0);
                            } else {
                                App.getInstance().showToastIcon(quickLoginResponse.getMsg(), 0);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An HTTP 404 from the login call becomes a fixed toast; every other error
                        // goes to ZXSubscriber's default handling.
                        if (e instanceof HttpException && ((HttpException) e).code() == 404) {
                            App.getInstance().showToastIcon("账号或密码错误", 0);
                        } else {
                            super.onError(e);
                        }
                    }
                });
    }

    /**
     * Validates the mobile, then the code, then the password, and stops at the first failure with
     * a single toast. Only when all three pass does it disable confirm and send the reset.
     */
    private void submitResetForm() {
        final String mobile = mobileEdit.getText().toString().trim();
        final String identify = identifyEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();

        if (!isValidMobile(mobile)) {
            // isValidMobile has already shown a toast for a malformed number, so only the empty
            // case needs a message here.
            if (TextUtils.isEmpty(mobile)) {
                App.getInstance().showToastIcon("请填写手机号码", 0);
            }
            return;
        }
        if (TextUtils.isEmpty(identify)) {
            App.getInstance().showToastIcon("请填写验证码", 0);
            return;
        }
        if (!PasswordValidator.isValid(password)) {
            App.getInstance().showToastIcon(R.string.login_password_wrong, Toast.LENGTH_SHORT);
            return;
        }

        // Disabled for the whole request to stop double submission. Every failure path below
        // re-enables it, while success keeps it off during the follow-up login.
        confirmButton.setEnabled(false);
        resetApi.resetPassword(mobile, identify, password)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(this) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.getCode() == 1) {
                            App.getInstance().showToastIcon("密码修改成功", 0);
                            // When the reset returns code 1, the screen logs in directly with the
                            // new password instead of returning to the login screen.
                            loginWithIdentifyCode(mobile, password);
                        } else if (baseResponse.getCode() == 20001) {
                            App.getInstance().showToastIcon(R.string.identify_tip_3, Toast.LENGTH_SHORT);
                            confirmButton.setEnabled(true);
                        } else if (baseResponse.getCode() == 20002 || baseResponse.getCode() == 20012) {
                            App.getInstance().showToastIcon(R.string.identify_tip_4, Toast.LENGTH_SHORT);
                            confirmButton.setEnabled(true);
                        } else if (baseResponse.getCode() == 20003) {
                            App.getInstance().showToastIcon(R.string.identify_tip_2, Toast.LENGTH_SHORT);
                            confirmButton.setEnabled(true);
                        } else if (baseResponse.getCode() == 20009) {
                            App.getInstance().showToastIcon("用户不存在", 0);
                            confirmButton.setEnabled(true);
                        } else {
                            App.getInstance().showToastIcon("提交失败", 0);
                            confirmButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        confirmButton.setEnabled(true);
                    }
                });
    }

    /**
     * Starts this screen with the number in the "mobile" extra. onCreate reads it and treats a
     * missing value as an empty string.
     */
    public static void launch(Context context, String mobile) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // initViews must run first so the watchers are attached when the prefilled number is set.
        // That lets a non-empty extra enable the send button immediately.
        initViews();

        String mobile = getIntent().getStringExtra("mobile") == null ? "" : getIntent().getStringExtra("mobile");
        mobileEdit.setText(mobile);
    }

    @Override
    public void showMessage(String toast) {
        App.getInstance().showToastIcon(toast, 0);
    }

    @Override
    public void setPresenter(ChangePhoneContract.ViewState state) {

    }

    /**
     * Receives the remaining seconds. Any positive value marks a countdown and relabels the button
     * with the count, and 0 clears the flag, re-enables sending and restores the default label. A
     * negative value clears the flag but leaves the counted label and the enabled state unchanged.
     */
    @Override
    public void showCountdown(long timeStamp) {
        if (timeStamp > 0) {
            counting = true;
        } else {
            counting = false;
        }
        sendIdentifyButton.setText(timeStamp + "秒后重发");
        if (timeStamp == 0) {
            sendIdentifyButton.setEnabled(true);
            sendIdentifyButton.setText(R.string.login_send_identify);
        }
    }

    /**
     * Exposes bindToLifecycle to callers outside the activity, so their streams end with this
     * activity's lifecycle.
     */
    public <T> Observable.Transformer<T, T> lifecycleTransformer() {
        return bindToLifecycle();
    }

    /**
     * Sets the send button directly, without the counting check that the mobile watcher applies.
     */
    @Override
    public void setSendEnabled(boolean enable) {
        sendIdentifyButton.setEnabled(enable);
    }

    @Override
    public void onCodeSent() {

    }

    /**
     * Like lifecycleTransformer, but ends the stream at the given ActivityEvent instead.
     */
    public <T> LifecycleTransformer<T> untilEvent(@NonNull ActivityEvent event) {
        return bindUntilEvent(event);
    }

    /**
     * Returns the support fragment manager as the host for dialogs shown on behalf of this view.
     */
    @Override
    public FragmentManager getDialogHost() {
        return getSupportFragmentManager();
    }
}
