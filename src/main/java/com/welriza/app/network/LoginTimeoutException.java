/*
 * Unchecked exception that CallbackErrorHandler hands to onFailure when the server reports
 * NotLogin.
 */
package com.welriza.app.network;

/**
 * 登录超时异常
 */

public class LoginTimeoutException extends RuntimeException {
    public LoginTimeoutException(String detailMessage) {
        super(detailMessage);
    }
}
