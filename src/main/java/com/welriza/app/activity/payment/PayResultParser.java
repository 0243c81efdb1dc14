/*
 * Turns the result returned by a payment screen into a status string, and shows a toast for some
 * outcomes. For the Pingpp request code it returns the SDK's raw "pay_result" value and only logs
 * the messages that come with it. Request code 101 is the one ChoosePaymentsAty uses for
 * OtherPayActivity; there RESULT_OK gives "success" and RESULT_CANCELED gives "cancel", each with
 * a toast. Any other request code, or a Pingpp result that is not RESULT_OK, gives "".
 */
package com.welriza.app.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welriza.app.activity.App;
import com.welriza.app.util.LogUtil;
import com.pingplusplus.android.Pingpp;

public class PayResultParser {

    public static String parseResult(int requestCode, int resultCode, Intent data) {
        String result = "";
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String payResult = "";
                result = data.getExtras().getString("pay_result");
                // Only "invalid" is shown to the user as a toast. The other values are just
                // logged, and a value not listed here logs an empty label.
                switch (result) {
                    case "success":
                        payResult = "支付成功";
                        break;
                    case "fail":
                        payResult = "支付失败";
                        break;
                    case "cancel":
                        payResult = "取消支付";
                        break;
                    case "invalid":
                        payResult = "未安装微信";
                        App.getInstance().showToast(payResult);
                        break;
                }
                LogUtil.debug(payResult);
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                if (!TextUtils.isEmpty(errorMsg)) {
                    LogUtil.debug(errorMsg);
                }
                if (!TextUtils.isEmpty(extraMsg)) {
                    LogUtil.debug(extraMsg);
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                result = "success";
                App.getInstance().showToast("支付成功");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = "cancel";
                App.getInstance().showToast("取消支付");
            }
        }
        return result;
    }
}
