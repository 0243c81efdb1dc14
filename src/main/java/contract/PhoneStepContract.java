/*
 * Pairs the register phone step's view with its presenter: register takes mobile, password, code,
 * nickname and inviter, and the result comes back as a busy flag, error text or the new user.
 */
package contract;

import com.welriza.app.bean.user.UserInfo;

import base.BasePresenter;
import base.BaseView;

/**
 * MVP contract of the register phone step (RegisterPresenter).
 */
public interface PhoneStepContract {

    interface PhoneStepView extends BaseView<PhoneStepEvent> {

        void setRegistering(boolean registering);

        void showRegisterError(String message);

        void onRegisterSuccess(UserInfo userInfo);
    }

    interface PhoneStepEvent extends BasePresenter {

        void register(String mobile, String password, String identifyCode, String nickName, String inviterId);
    }
}
