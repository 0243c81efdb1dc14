/*
 * Lets a user set a new password after SMS verification of the mobile number saved in preferences.
 * The user asks for a code through SmsLoginPresenter, which reports the resend countdown and
 * send-button state back through the ChangePhoneContract.View2 callbacks here. The user then posts
 * the number, the code and the new password through AuthApi. The confirm button tracks whether
 * both input fields hold text, is disabled while a reset request is in flight, and is re-enabled
 * on every failure response or error. The presenter is created at the end of initViews, so
 * initViews has to run in onCreate before any click can reach it.
 */
package com.welriza.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.mvp.presenter.SmsLoginPresenter;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PasswordValidator;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.TitleBar;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.AuthApi;

import rx.Observable;

import prefs.PrefKeys;
import contract.ChangePhoneContract;
import base.BaseResponse;

public class ResetPwdActivity extends BaseActivity implements ChangePhoneContract.View2 {

    private TitleBar titleBar;
    private TextView phoneText;
    private ImageView clearIdentifyIcon;
    private EditText identifyInput;
    private ImageView showPasswordIcon;
    private EditText passwordInput;
    private Button confirmButton;
    private Button sendIdentifyButton;
    /**
     * Mobile number read from preferences in onCreate; it may be null, and submitReset validates
     * this value rather than the displayed text.
     */
    private String phone;
    /**
     * Starts false; the eye icon flips it and chooses the input type from it, so it must stay in
     * step with the field's actual input type.
     */
    private boolean passwordVisible;
    private SmsLoginPresenter presenter;
    private AuthApi apiService = ApiClient.getApiRetrofit().create(AuthApi.class);
    /**
     * Compiled once so each validation reuses the same Pattern.
     */
    private Pattern phonePattern = Pattern.compile(PrefKeys.MOBILE_REGEX);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_resetpwd);
        initViews();
        // With no stored number the label is left blank, and isPhoneValid then rejects both the
        // send and confirm paths without showing a toast.
        phone = PreferenceUtil.getStringOrNull(activityContext, "user_mobile");
        phoneText.setText(phone);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("修改密码");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        phoneText = findViewById(R.id.tv_phone);
        clearIdentifyIcon = findViewById(R.id.iv_clear_identify);
        identifyInput = findViewById(R.id.et_identify);
        showPasswordIcon = findViewById(R.id.iv_show_password);
        passwordInput = findViewById(R.id.et_password);
        confirmButton = findViewById(R.id.btn_confirm);
        sendIdentifyButton = findViewById(R.id.btn_send_identify);
        // Disabled until both the code and password fields contain text, as recomputed by the two
        // watchers below.
        confirmButton.setEnabled(false);
        sendIdentifyButton.setEnabled(true);
        identifyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearIdentifyIcon.setVisibility(View.GONE);
                } else {
                    clearIdentifyIcon.setVisibility(View.VISIBLE);
                }
                // Both watchers compute the same condition, so editing either field updates the
                // button. For example, clearing the code field disables it even when a password is
                // typed.
                confirmButton.setEnabled(!TextUtils.isEmpty(identifyInput.getText()) && !TextUtils.isEmpty(passwordInput.getText()));
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(!TextUtils.isEmpty(identifyInput.getText()) && !TextUtils.isEmpty(passwordInput.getText()));
            }
        });
        clearIdentifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyInput.setText("");
            }
        });
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye_close);
                    // Hidden mode uses the plain password variation, while visible mode adds the
                    // visible-password variation.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                } else {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye_open);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                }
                // Changing the input type can move the cursor, so it is placed back at the end of
                // the text.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        sendIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shown label, which onCreate filled from the same preference value as
                // the phone field.
                String phone = phoneText.getText().toString().trim();
                if (isPhoneValid(phone)) {
                    // Only reached after the pattern check passes. Countdown and enable state then
                    // come back through showCountdown and setSendEnabled.
                    presenter.submitSmsLogin(ResetPwdActivity.this, phone, "reset-password", null, "", "", "", "");
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });
        // Created last. The send listener only dereferences it on click, which happens after
        // initViews has returned.
        presenter = new SmsLoginPresenter(this);
    }

    /**
     * A null or empty number returns false with no message. A non-empty number must match the
     * whole pattern, since matches() rather than find() is used, and a mismatch shows the
     * wrong-mobile toast.
     */
    private boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        Matcher matcher = phonePattern.matcher(phone);
        boolean found = matcher.matches();
        if (!found) {
            App.getInstance().showToastIcon(R.string.login_mobile_wrong, 0);
        }
        return found;
    }

    /**
     * Checks run in order: phone, then code, then password. An empty code returns silently. Both
     * inputs are trimmed, so surrounding spaces in the password are dropped before validation and
     * before sending.
     */
    private void submitReset() {
        String identifyCode = identifyInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (!isPhoneValid(phone)) {
            return;
        }
        if (TextUtils.isEmpty(identifyCode)) {
            return;
        }
        if (!PasswordValidator.isValid(password)) {
            App.getInstance().showToastIcon(R.string.login_password_wrong, 0);
            return;
        }
        // Disabled before the request so repeated taps cannot start a second reset while one is
        // pending.
        confirmButton.setEnabled(false);
        // bindToLifecycle ties the subscription to this activity, so its callbacks stop once the
        // activity is torn down.
        apiService.resetPassword(phone, identifyCode, password).compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(this) {
                    @Override
                    public void onNext(BaseResponse res) {
                        super.onNext(res);
                        // code 1 means success, the other codes are server-side error codes
                        if (res.getCode() == 1) {
                            App.getInstance().showToastIcon(R.string.pwd_modify_success, 0);
                            // On success the user is sent to the login screen with the "re_login"
                            // origin. The activity is finished so Back does not return here.
                            NewLoginActivity.startWithFrom(ResetPwdActivity.this, "re_login");
                            finish();
                        } else if (res.getCode() == 20001) {
                            App.getInstance().showToastIcon(R.string.identify_tip_3, 0);
                            confirmButton.setEnabled(true);
                        } else if (res.getCode() == 20002 || res.getCode() == 20012) {
                            App.getInstance().showToastIcon(R.string.identify_tip_4, 0);
                            confirmButton.setEnabled(true);
                        } else if (res.getCode() == 20003) {
                            App.getInstance().showToastIcon(R.string.identify_tip_2, 0);
                            confirmButton.setEnabled(true);
                        } else if (res.getCode() == 20009) {
                            App.getInstance().showToastIcon(R.string.user_not_exist, 0);
                            confirmButton.setEnabled(true);
                        } else if (res.getCode() == 20018) {
                            App.getInstance().showToastIcon(R.string.identify_tip_frequent, 0);
                            confirmButton.setEnabled(true);
                        } else {
                            App.getInstance().showToastIcon(R.string.submit_fail, 0);
                            confirmButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Network or parsing failures land here instead of onNext, so the button
                        // must be re-enabled here as well.
                        confirmButton.setEnabled(true);
                    }
                });
    }

    @Override
    public void showCountdown(long timeLeft) {
        // The label shows the seconds left, for example 59 gives "59秒后重发". At 0 it reverts to the
        // send label and the button is enabled again, while disabling during the countdown is left
        // to setSendEnabled.
        sendIdentifyButton.setText(timeLeft + "秒后重发");
        if (timeLeft == 0) {
            sendIdentifyButton.setEnabled(true);
            sendIdentifyButton.setText(R.string.login_send_identify);
        }
    }

    /**
     * Required by the contract; this screen keeps no view state from it.
     */
    @Override
    public void setPresenter(ChangePhoneContract.ViewState viewState) {
    }

    @Override
    public void setSendEnabled(boolean b) {
        sendIdentifyButton.setEnabled(b);
    }

    @Override
    public void showMessage(String msg) {
        App.getInstance().showToastIcon(msg, 0);
    }

    @Override
    public FragmentManager getDialogHost() {
        // Supplies this activity's support FragmentManager to the contract's caller for hosting
        // dialogs.
        return getSupportFragmentManager();
    }

    @Override
    public void onCodeSent() {
    }

    /**
     * Lets other code bind a stream so it ends at the given activity event.
     */
    public <T> LifecycleTransformer<T> provideEventTransformer(@NonNull ActivityEvent lifecycleEvent) {
        return bindUntilEvent(lifecycleEvent);
    }

    /**
     * Lets other code bind a stream so it ends at the lifecycle event matching the one current at
     * subscription.
     */
    public <T> Observable.Transformer<T, T> provideLifecycleTransformer() {
        return bindToLifecycle();
    }

    /**
     * Passes no extras, because the number is read from preferences in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ResetPwdActivity.class));
    }
}
