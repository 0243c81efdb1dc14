/*
 * Bottom dialog that collects a phone number and an SMS code, then hands both to a confirm
 * listener. setActivity must come first, because lifecycle binding, the fragment manager and the
 * send action all go through that activity. setDialogData must also come before the view is
 * created, since initViews then reads the title, preset mobile and editability. onCreate builds
 * the SMS presenter with this dialog as its view; setSendEnabled and showCountdown are the view
 * callbacks that update the send button. Confirm checks that both fields are non-empty, switches
 * the button to a loading state and calls the listener, and nothing here clears that state again.
 */
package com.welriza.app.widget.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.user.setting.BindAccountAty;
import com.welriza.app.mvp.presenter.SmsLoginPresenter;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.ZXBottomFullDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle.LifecycleTransformer;

import rx.Observable;

import contract.ChangePhoneContract;

/**
 * Of the View2 callbacks, setPresenter and onCodeSent are empty here; the countdown, send-enable,
 * message and lifecycle callbacks take effect.
 */
@SuppressLint("ValidFragment")
public class CommonIdentifyDialog extends ZXBottomFullDialog implements View.OnClickListener, ChangePhoneContract.View2 {
    private TitleBar titleBar;
    private EditText mobileEdit;
    private ImageView clearMobileIv;
    private Button sendIdentifyBtn;
    private EditText identifyEdit;
    private ImageView clearIdentifyIv;
    private Button confirmBtn;
    private View progressContainer;
    private BaseActivity activity;
    private String title;
    /**
     * Written only by showCountdown: true while the remaining time is positive.
     */
    private boolean countingDown;
    private SmsLoginPresenter presenter;
    //如果为true,则手机号码可编辑
    private boolean mobileEditable = true;
    /**
     * Shown in the locked mobile field; it is set only together with clearing mobileEditable.
     */
    private String presetMobile;
    /**
     * accountKey and accountExtra are passed unchanged to the presenter and the bind flow when a
     * code is sent.
     */
    private String accountKey;
    private String accountExtra;
    private OnConfirmListener confirmListener;

    public static CommonIdentifyDialog newInstance() {
        return new CommonIdentifyDialog();
    }


    private void initViews(View view) {
        titleBar = view.findViewById(R.id.titleBar);
        mobileEdit = view.findViewById(R.id.et_mobile);
        clearMobileIv = view.findViewById(R.id.iv_clear_mobile);
        sendIdentifyBtn = view.findViewById(R.id.btn_send_identify);
        identifyEdit = view.findViewById(R.id.et_identify);
        clearIdentifyIv = view.findViewById(R.id.iv_clear_identify);
        confirmBtn = view.findViewById(R.id.btn_confirm);
        progressContainer = view.findViewById(R.id.progress_container);
        //处理Title
        titleBar.setTitle("");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                dismiss();
            }
        });
        //处理监听器
        sendIdentifyBtn.setOnClickListener(this);
        clearMobileIv.setOnClickListener(this);
        clearIdentifyIv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        //处理输入框
        if (mobileEditable) {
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
                        clearMobileIv.setVisibility(View.GONE);
                    } else {
                        clearMobileIv.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            mobileEdit.setText(presetMobile);
            mobileEdit.setEnabled(false);
            clearMobileIv.setVisibility(View.GONE);
        }
        identifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearIdentifyIv.setVisibility(View.GONE);
                } else {
                    clearIdentifyIv.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void showCountdown(long time) {
        if (time > 0) {
            countingDown = true;
        } else {
            countingDown = false;
        }
        sendIdentifyBtn.setText(time + "秒后重发");
        if (time == 0) {
            sendIdentifyBtn.setEnabled(true);
            sendIdentifyBtn.setText(R.string.login_send_identify);
        }
    }

    @Override
    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return activity.bindToLifecycle();
    }

    /**
     * The order matters: initViews blanks the title, and this call then sets the stored one.
     */
    public void bindView(View view) {
        initViews(view);
        titleBar.setTitle(title);
    }

    /**
     * Does nothing before the views exist. While loading, the button text is blanked and the
     * progress overlay covers it; otherwise the text is restored.
     */
    public void setConfirmLoading(boolean loading) {
        if (confirmBtn == null) {
            return;
        }
        if (loading) {
            confirmBtn.setText("");
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            confirmBtn.setText("确定");
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSendEnabled(boolean en) {
        sendIdentifyBtn.setEnabled(en);
    }

    @Override
    public void setPresenter(ChangePhoneContract.ViewState viewState) {

    }

    @Override
    public void onCodeSent() {

    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置对话框数据
     *
     * @param presetMobile 不为空或""表示手机号码不可编辑
     */
    public void setDialogData(String title, String accountKey, @Nullable String presetMobile, @Nullable String accountExtra) {
        this.title = title;
        this.accountKey = accountKey;
        // mobileEditable is only ever set to false here, so an empty preset leaves the field
        // locked if an earlier call locked it.
        if (!TextUtils.isEmpty(presetMobile)) {
            this.presetMobile = presetMobile;
            this.mobileEditable = false;
        }
        this.accountExtra = accountExtra;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull com.trello.rxlifecycle.android.ActivityEvent event) {
        return activity.bindUntilEvent(event);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_identify:
                //发送验证码
                String mobile = mobileEdit.getText().toString().trim();
                // presenter is created in onCreate, so it exists by the time the view can be
                // clicked. Nothing is sent when the check fails.
                if (presenter.isValidMobile(mobile)) {
                    // Sends the mobile, accountKey and accountExtra with empty strings for the
                    // remaining arguments, then starts the bind flow with the same values.
                    presenter.submitSmsLogin(activity, mobile, accountKey, accountExtra, "", "", "", "");
                    BindAccountAty.startLogin(presenter,activity, mobile, accountKey, accountExtra);
                }
                break;
            case R.id.iv_clear_identify:
                identifyEdit.setText("");
                break;
            case R.id.iv_clear_mobile:
                mobileEdit.setText("");
                break;
            case R.id.btn_confirm:
                //点击验证
                String mobileStr = mobileEdit.getText().toString().trim();
                // Each failed check records the click before returning, because an early return
                // skips the tracking call at the end.
                if (TextUtils.isEmpty(mobileStr)) {
                    App.getInstance().showToastIcon(R.string.login_mobile, 0);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String identifyStr = identifyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(identifyStr)) {
                    App.getInstance().showToastIcon(R.string.login_identify_hint, 0);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Without a listener the click does nothing, and no loading state is shown.
                if (confirmListener != null) {
                    setConfirmLoading(true);
                    confirmListener.onConfirm(mobileStr, identifyStr);
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this dialog as its view; the send action depends on it.
        presenter = new SmsLoginPresenter(this);
    }

    @Override
    public void showMessage(String content) {
        App.getInstance().showToast(content);
    }

    @Override
    public FragmentManager getDialogHost() {
        // Hosts further dialogs on the activity's fragment manager rather than this dialog's own.
        return activity.getSupportFragmentManager();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View rootView = inflater.inflate(R.layout.dialog_common_identify, container, false);
        bindView(rootView);
        return rootView;
    }

    /**
     * Receives the trimmed phone number and code, both non-empty.
     */
    public interface OnConfirmListener {
        void onConfirm(String phone, String identify);
    }
}
