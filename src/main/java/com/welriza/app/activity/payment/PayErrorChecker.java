/*
 * An EOFException during a "wx" charge is treated as WeChat pay being unsupported: a toast points
 * the user to Alipay, and the method returns true so the caller skips its usual error handling.
 */
package com.welriza.app.activity.payment;

import com.welriza.app.activity.App;

import java.io.EOFException;

public class PayErrorChecker {

    public static boolean handleWxUnsupported(Throwable throwable, String payType) {
        if (throwable instanceof EOFException && "wx".equals(payType)) {
            App.getInstance().showToast("微信支付暂不支持, 请使用支付宝支付");
            return true;
        }
        return false;
    }
}
