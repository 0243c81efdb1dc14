/*
 * Changes the signed-in account's phone number in two stages. On creation it builds an auth dialog
 * that asks for an SMS code sent to the currently bound number; only a successful verification
 * dismisses it, and cancelling closes the screen. The main form then collects the new number, a
 * code requested through SmsLoginPresenter and the password, while text watchers keep three flags
 * that gate the confirm button. Confirming calls modifyUserMobile, chains a logout on success and
 * starts the logout flow, while the presenter drives the send button's countdown through the View2
 * callbacks.
 */
package com.welriza.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.mvp.presenter.SmsLoginPresenter;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.PasswordValidator;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.regex.Pattern;

import api.AuthApi;
import api.UserApi;
import prefs.PrefKeys;
import contract.ChangePhoneContract;
import base.BaseResponse;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ChangePhoneNumberAty extends BaseActivity implements ChangePhoneContract.View2 {
    private SmsLoginPresenter presenter;
    private Button confirmButton, sendIdentifyButton;
    private EditText mobileEdit, identifyEdit, passwordEdit;
    private ImageView showPasswordIcon;// 是否显示密码按钮;
    /**
     * Tracks the eye toggle: false means the last toggle set a masked password input type, true a
     * visible one.
     */
    private boolean passwordVisible;
    private ImageView clearIdentifyIcon;
    private ZXProgressDialog progressDialog;

    /**
     * Both dialog fields are assigned in showAuthDialog and read later by the request and verify
     * callbacks, so those must only run after the dialog is built.
     */
    private MaterialDialog authDialog;
    private StateButton dialogSendButton;
    /**
     * Compiled once and matched against the whole trimmed string in isMobileValid.
     */
    private Pattern mobilePattern = Pattern.compile(PrefKeys.MOBILE_REGEX);
    /**
     * The first three flags are kept by the text watchers and must all be true for the confirm
     * button to enable; countingDown is set only by showCountdown.
     */
    private boolean mobileVerified, identifyFilled, passwordFilled, countingDown;

    /**
     * Only the auth dialog's resend timer; the main send button's countdown comes from the
     * presenter through showCountdown.
     */
    private CountDownTimer countDownTimer;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePhoneNumberAty.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_change_phonenumber);
        initViews();
        // Runs on every creation, so the form is reached only after the current number has been
        // verified in the dialog.
        showAuthDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to the dialog button after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("修改手机号");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        progressDialog = new ZXProgressDialog(this);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        clearIdentifyIcon = (ImageView) findViewById(R.id.iv_clear_identify);
        identifyEdit = (EditText) findViewById(R.id.et_identify);
        showPasswordIcon = (ImageView) findViewById(R.id.iv_show_password);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmButton = findViewById(R.id.btn_confirm);
        sendIdentifyButton = findViewById(R.id.btn_send_identify);
        // Both buttons start disabled and are enabled only by the watchers once the fields hold
        // acceptable input.
        confirmButton.setEnabled(false);
        sendIdentifyButton.setEnabled(false);
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mobile = s.toString();
                if (TextUtils.isEmpty(mobile)) {
                    mobileVerified = false;
                    // While a countdown runs the send button stays disabled; clearing the field
                    // must not re-enable it early.
                    if (!countingDown) {
                        sendIdentifyButton.setEnabled(false);
                    }
                } else {
                    // Validation runs without a toast here because it fires on every keystroke; a
                    // valid number during a countdown is still marked verified.
                    mobileVerified = isMobileValid(mobile, false);
                    if (!countingDown && mobileVerified) {
                        sendIdentifyButton.setEnabled(true);
                    } else {
                        sendIdentifyButton.setEnabled(false);
                    }
                }
                // The same three-flag check repeats in every watcher, so any field can be the last
                // one filled.
                confirmButton.setEnabled(mobileVerified && identifyFilled && passwordFilled);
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
                String identify = s.toString();
                if (TextUtils.isEmpty(identify)) {
                    clearIdentifyIcon.setVisibility(View.GONE);
                    identifyFilled = false;
                } else {
                    clearIdentifyIcon.setVisibility(View.VISIBLE);
                    identifyFilled = true;
                }
                confirmButton.setEnabled(mobileVerified && identifyFilled && passwordFilled);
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
                String identify = s.toString();
                if (TextUtils.isEmpty(identify)) {
                    passwordFilled = false;
                } else {
                    passwordFilled = true;
                }
                confirmButton.setEnabled(mobileVerified && identifyFilled && passwordFilled);
            }
        });
        clearIdentifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyEdit.setText("");
            }
        });
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye_close);
                    // Changing the input type moves the cursor back to the start, which is why the
                    // selection is reset to the end afterwards.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                } else {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye_open);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        sendIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileEdit.getText().toString().trim();
                // Passing true shows the wrong-number toast here, since this is an explicit user
                // action.
                if (isMobileValid(mobile, true)) {
                    // The "reset-phone" value is the same string later passed to modifyUserMobile.
                    presenter.submitSmsLogin(ChangePhoneNumberAty.this, mobile, "reset-phone", null, "", "", "", "");
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile1 = mobileEdit.getText().toString().trim();
                String identify = identifyEdit.getText().toString().trim();
                String password2 = passwordEdit.getText().toString().trim();
                // Checks run in order of number, code, then password, and only the first failure
                // shows a toast.
                if (!isMobileValid(mobile1, true)) {
                    App.getInstance().showToastIcon("请填写手机号码", Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(identify)) {
                    App.getInstance().showToastIcon("请填写验证码", Toast.LENGTH_SHORT);
                } else if (!PasswordValidator.isValid(password2)) {
                    App.getInstance().showToastIcon(R.string.login_password_wrong, Toast.LENGTH_SHORT);
                } else {
                    // Disabled before the request to stop a second submit; both onCompleted and
                    // onError turn it back on.
                    confirmButton.setEnabled(false);
                    changePhone(mobile1, identify, password2);
                }
            }
        });
        findViewById(R.id.tv_changepwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPwdActivity.start(ChangePhoneNumberAty.this);
            }
        });
        // Created last in initViews; the send-button listener reads it only when clicked, after
        // onCreate has finished.
        presenter = new SmsLoginPresenter(this);
        // Posted so the keyboard is requested after the view is attached and laid out, when the
        // field can take focus.
        confirmButton.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(mobileEdit, ChangePhoneNumberAty.this);
            }
        });
    }

    /**
     * Null or empty input returns false with no toast, whatever showToast says; otherwise the
     * trimmed value must fully match the pattern.
     */
    private boolean isMobileValid(String mobile, boolean showToast) {
        if (!TextUtils.isEmpty(mobile)) {
            mobile = mobile.trim();
            boolean valid = mobilePattern.matcher(mobile).matches();
            if (!valid && showToast) {
                App.getInstance().showToastIcon(R.string.login_mobile_wrong, Toast.LENGTH_SHORT);
            }
            return valid;
        } else {
            return false;
        }
    }

    public <T> LifecycleTransformer<T> bindActivityLifecycle(@NonNull ActivityEvent event) {
        // Ends the subscription when the given lifecycle event fires.
        return this.bindUntilEvent(event);
    }

    public <T> Observable.Transformer<T, T> getTransformer() {
        // Lets RxLifecycle pick the matching end event, so requests composed with it are dropped
        // when the activity winds down.
        return this.bindToLifecycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        KeyboardUtil.hideKeyboardFromView(mobileEdit, this);
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        sendIdentifyButton.setEnabled(enabled);
    }

    @Override
    public void showCountdown(long left) {
        if (left > 0) {
            countingDown = true;
        } else {
            countingDown = false;
        }
        sendIdentifyButton.setText(left + "秒后重发");
        if (left == 0) {
            sendIdentifyButton.setEnabled(true);
            sendIdentifyButton.setText(R.string.login_send_identify);
        }
    }

    @Override
    public void showMessage(String message) {
        // Shows the presenter's messages as a short icon toast.
        App.getInstance().showToastIcon(message, Toast.LENGTH_SHORT);
    }

    @Override
    public FragmentManager getDialogHost() {
        return getSupportFragmentManager();
    }

    @Override
    public void setPresenter(ChangePhoneContract.ViewState presenter) {

    }

    @Override
    public void onCodeSent() {

    }

    private void changePhone(String mobile, String identify, String password) {
        progressDialog.show();
        Observable<BaseResponse> observable = ApiClient.getApiRetrofit()
                .create(UserApi.class)
                .modifyUserMobile("reset-phone", mobile, identify, password);
        // Built up front but subscribed only through flatMap, and only when the change succeeds.
        Observable logoutObservable = ApiClient.getApiRetrofit().create(AuthApi.class).logout();
        // 修改成功后退出登录
        observable.flatMap(new Func1<BaseResponse, Observable<String>>() {
            @Override
            public Observable<String> call(BaseResponse baseResponse) {
                // Code 1 is success and switches to the logout call; any other code becomes an
                // error carrying the server message, which onError shows as a toast.
                if (baseResponse.getCode() == 1) {
                    return logoutObservable;
                } else {
                    return Observable.error(new Throwable(baseResponse.getMsg()));
                }
            }
        }).compose(RxSchedulers.applySchedulers()).compose(this.getTransformer()).subscribe(new Subscriber<String>() {
            // Runs only after the logout observable completes; onNext ignores its value, so
            // success is handled entirely here.
            @Override
            public void onCompleted() {
                progressDialog.dismiss();
                confirmButton.setEnabled(true);
                App.getInstance().showToast("手机号修改成功，请使用新账号重新登录");
                App.getInstance().setAuthToken(mobile);
                // Clears the current subject before starting the logout flow from this activity.
                SubjectManager.setCurrentSubject("");
                MainActivity.startLogout(ChangePhoneNumberAty.this);
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                confirmButton.setEnabled(true);
                App.getInstance().showToast(e.getMessage());
            }

            @Override
            public void onNext(String baseResponse) {

            }
        });
    }

    private void showAuthDialog() {
        // Inflated with no parent because the builder takes the view as its custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_auth_usermobile, null);
        authDialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(view, false)
                .show();
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
        String mobile = "";
        // Stays empty if no user info is loaded, so the tip then shows no number.
        if (App.getInstance().getCurrentUserInfo() != null) {
            mobile = App.getInstance().getCurrentUserInfo().getMobile();
        }
        // The length check keeps both substrings in range; e.g. "13812345678" gives "138" + "****"
        // + "5678" = "138****5678". Shorter or null values are shown unmasked.
        if (mobile != null && mobile.length() >= 11) {
            tvTip.setText(String.format("需要向您星澜账号当前绑定的手机号%s发送验证码，验证通过后才可以更换手机号", mobile.substring(0, 3) + "****" + mobile.substring(7, 11)));
        } else {
            tvTip.setText(String.format("需要向您星澜账号当前绑定的手机号%s发送验证码，验证通过后才可以更换手机号", mobile));
        }
        EditText editText = (EditText) view.findViewById(R.id.edittext);
        dialogSendButton = (StateButton) view.findViewById(R.id.btn_send);
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIdentifyCode();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String identify = editText.getText().toString().trim();
                // An empty code is ignored with no feedback, leaving the dialog open.
                if (!TextUtils.isEmpty(identify)) {
                    verifyIdentifyCode(identify);
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the screen too, since the form must not be used without
                // verification.
                authDialog.dismiss();
                finish();
            }
        });
    }

    private void requestIdentifyCode() {
        // Sends a code to the currently bound number; the result only affects the dialog's send
        // button and toasts.
        ApiClient.getApiRetrofit().create(UserApi.class).getMySms().compose(this.getTransformer()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // A null response gets a generic failure toast and leaves the button as it
                        // was.
                        if (response == null) {
                            App.getInstance().showToast("请求失败，请稍后再试");
                            return;
                        }
                        // This exact server message is swapped for a generic retry message before
                        // it reaches any toast.
                        if ("black-Y".equals(response.getMsg())) {
                            response.setMsg("验证异常，请重试！");
                        }
                        // On success the button is disabled and any earlier timer is cancelled
                        // before a new one starts, so two timers never write the label at once.
                        if (response.getCode() == 1) {
                            dialogSendButton.setEnabled(false);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long left) {
                                    // Integer division truncates the milliseconds left; e.g. 42500
                                    // ms shows "42秒".
                                    dialogSendButton.setText(left / 1000 + "秒");
                                }

                                @Override
                                public void onFinish() {
                                    dialogSendButton.setEnabled(true);
                                    dialogSendButton.setText("重新发送");
                                }
                            }.start();
                        } else if (response.getCode() == 20019) {
                            dialogSendButton.setEnabled(false);
                            App.getInstance().showToast("验证码输入错误次数过多，为了账号安全已禁止更换手机号，请15分钟后再试");
                        } else {
                            // Any other code just shows the server message and leaves the button
                            // enabled for another try.
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
    }

    /**
     * Checks the code for the current number; only code 1 dismisses the dialog and reveals the
     * form.
     */
    private void verifyIdentifyCode(String identify) {
        ApiClient.getApiRetrofit()
                .create(UserApi.class)
                .authCurrentMobile(identify).compose(this.getTransformer()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response == null) {
                            // A null response is dropped silently, leaving the dialog open for
                            // another attempt.
                            return;
                        }
                        if (response.getCode() == 1) {
                            authDialog.dismiss();
                        } else {
                            // On failure the dialog stays open and the server message is shown, so
                            // the user can retype the code.
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
    }
}
