package contract;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import base.BasePresenter;
import base.BaseView;

/**
 * MVP contract of the SMS-code sender (SmsLoginPresenter): code login, register, reset password,
 * change phone number and the identify dialog.
 */
public interface ChangePhoneContract {

    interface View2 extends BaseView<ViewState> {

        void setSendEnabled(boolean enabled);

        void onCodeSent();

        FragmentManager getDialogHost();

        void showMessage(String message);

        <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event);

        void showCountdown(long seconds);
    }

    interface ViewState extends BasePresenter {

        void submitSmsLogin(Context context, String mobile, String areaCode, String identifyCode, String ticket,
                            String randstr, String sig, String verifyType);
    }
}
