/*
 * Declares the two halves of the password and code login: the presenter takes a context, mobile
 * and password or code, and answers through the view's enabled switch, its error text, or the
 * signed-in user.
 */
package contract;

import android.content.Context;

import com.welriza.app.bean.user.UserInfo;

import base.BasePresenter;
import base.BaseView;

/**
 * MVP contract of the password and code login (PasswordLoginPresenter).
 */
public interface PasswordLoginContract {

    interface LoginView extends BaseView<LoginPresenter> {

        void setLoginEnabled(boolean enabled);

        void showLoginError(String message);

        void onLoginSuccess(UserInfo userInfo);
    }

    interface LoginPresenter extends BasePresenter {

        void loginWithPassword(Context context, String mobile, String password);

        void loginWithCode(Context context, String mobile, String code);
    }
}
