/*
 * Handles the payment dialog's result for one group-buy order. onPay maps the chosen payment type
 * to a channel string, asks the list screen to start the charge, then closes the dialog. onCancel
 * closes the dialog and opens the list screen's cancel prompt for the same row.
 */
package com.welriza.app.activity.payment.type;

import android.view.View;

import com.welriza.app.widget.dialog.PayDialog;

class GroupBuyPayCallback implements PayDialog.PayCallback {
    private final GroupBuyPayListener listener;
    private final int paymentCodeMoney;
    private final PayDialog dialog;

    public GroupBuyPayCallback(GroupBuyPayListener listener, int paymentCodeMoney, PayDialog dialog) {
        this.listener = listener;
        this.paymentCodeMoney = paymentCodeMoney;
        this.dialog = dialog;
    }

    @Override
    public void onPay(View v, int paymentType) {
        String channel = "";
        // A type outside 1–4 leaves channel as "" and startCharge is still called with it.
        switch (paymentType) {
            case 1://微信
                channel = "wx";
                break;
            case 2://支付寶
                channel = "alipay";
                break;
            case 4://微信图片
                channel = "wx_pub_qr";
                break;
            case 3://支付宝图片
                channel = "alipay_qr";
                break;
        }
        // paymentCodeMoney is passed as a decimal string, so 10 becomes "10".
        listener.activity.startCharge(channel, listener.order.order_no, paymentCodeMoney + "");
        dialog.dismiss();
    }

    @Override
    public void onCancel(View view) {
        // The payment dialog is dismissed before the cancel prompt for that row position is
        // opened.
        dialog.dismiss();
        listener.activity.showCancelDialog(listener.position);
    }
}
