/*
 * Handles results and failures of network calls made through the subscribers in this package.
 * handleError maps the throwable's class to a toast, except for a login timeout, which sends a
 * logout broadcast instead. handleResult rejects a null result and, for BaseResponse results,
 * clears stored user preferences when the server reports the user as not logged in. Neither method
 * rethrows the error it receives.
 */
package com.welriza.app.api.rxjava;

import android.content.Intent;
import android.net.ParseException;

import com.welriza.app.activity.App;
import com.welriza.app.network.LoginTimeoutException;
import com.welriza.app.util.NetworkUtil;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;
import base.BaseResponse;

public class ApiResponseHandler<T> {
    public void handleError(Throwable throwable) {
        // Checks run top to bottom and the first match wins, so the order of the branches decides
        // which toast a subclass gets.
        if (throwable instanceof HttpException) {
            App.getInstance().showToast("网络错误");
        } else if (throwable instanceof SocketTimeoutException) {
            App.getInstance().showToast("请求超时");
        } else if (throwable instanceof JsonIOException || throwable instanceof JsonParseException || throwable instanceof ParseException) {
            App.getInstance().showToast("解析错误");
        } else if (throwable instanceof ConnectException) {
            App.getInstance().showToast("连接失败");
        } else if (throwable instanceof LoginTimeoutException) {
            Intent intent = new Intent("zhixin_logout");
            App.getInstance().sendBroadcast(intent);
        } else if (throwable instanceof UnknownHostException || throwable instanceof SocketException) {
            // If the device reports a network, the exception's own message is shown; otherwise a
            // no-connection toast appears.
            if (NetworkUtil.isNetworkAvailable(App.getInstance())) {
                App.getInstance().showToast(throwable.getMessage());
            } else {
                App.getInstance().showToast("无网络连接");
            }
        } else {
            // Unmatched errors that carry no message produce no feedback at all.
            if (throwable.getMessage() == null) {
                return;
            }
            App.getInstance().showToast(throwable.getMessage());
        }
    }

    public void handleResult(T t) {
        if (t == null) {
            // A null result becomes an exception thrown from inside the caller's onNext.
            throw new RuntimeException("");
        }
        if (t instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) t;
            // Either the message NotLogin or the code 60888 is enough to clear the stored user
            // preferences.
            if (baseResponse.getMsg().equals("NotLogin") || baseResponse.getCode() == 60888) {
                App.getInstance().clearUserPrefs();
            }
        }
    }
}
