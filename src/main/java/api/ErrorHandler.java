/*
 * Turns a failed request's Throwable into a toast through the App singleton and, for an expired
 * login, a logout. The instanceof checks run in order and only the first match acts;
 * ConnectException is a SocketException, so its branch has to come first to keep its own message.
 */
package api;

import android.content.Context;
import android.net.ParseException;

import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.network.LoginTimeoutException;
import com.welriza.app.util.NetworkUtil;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorHandler {

    public ErrorHandler handleError(Context context, Throwable throwable) {
        if (throwable instanceof HttpException) {
            App.getInstance().showToast("网络错误");
        } else if (throwable instanceof SocketTimeoutException) {
            App.getInstance().showToast("请求超时");
        } else if (throwable instanceof JsonIOException || throwable instanceof JsonParseException || throwable instanceof ParseException) {
            App.getInstance().showToast("解析错误");
        } else if (throwable instanceof ConnectException) {
            App.getInstance().showToast("连接失败");
        } else if (throwable instanceof LoginTimeoutException) {
            App.getInstance().showToast("登录过期，请重新登录");
            // With a null context the expiry toast still shows but no logout starts.
            if (context != null) {
                MainActivity.startLogout(context);
            }
        } else if (throwable instanceof java.net.UnknownHostException || throwable instanceof java.net.SocketException) {
            // Separates an offline device from a host failure while online, when the exception's
            // own message is shown.
            if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                App.getInstance().showToast("无网络连接");
            } else {
                App.getInstance().showToast(throwable.getMessage());
            }
        } else {
            // An unmatched exception without a message shows no toast at all.
            if (throwable.getMessage() != null) {
                App.getInstance().showToast(throwable.getMessage());
            }
        }
        return this;
    }
}
