/*
 * Receives the payment dialog's result for an online-class order. On cancel it closes the dialog
 * and asks the list activity to show its cancel dialog for the same row. On pay it turns the
 * chosen channel button id into a channel identifier and starts the charge through the activity
 * with the order number and the quark deduction.
 */
package com.welriza.app.activity.payment.type;

import android.view.View;

import com.welriza.app.widget.dialog.PayDialog;

class PayChannelCallback implements PayDialog.PayCallback {
    public final OnlineClassPayClick click;
    public final int quarkDeduction;
    public final PayDialog dialog;
    public PayChannelCallback(OnlineClassPayClick click, int quarkDeduction, PayDialog dialog) {
        this.click = click;
        this.quarkDeduction = quarkDeduction;
        this.dialog = dialog;
    }
    @Override
    public void onCancel(View view) {
        // The payment dialog is dismissed first, so the activity's cancel dialog is the only one
        // showing.
        dialog.dismiss();
        click.aty.showCancelDialog(click.position);
    }

    @Override
    public void onPay(View v, int channelButtonId) {
        String channel;
        // Button ids 1 to 4 map to four channel identifier strings. Any other id falls to the
        // default branch.
        switch (channelButtonId) {
            case 1:
                channel = "wx";
                break;
            case 2:
                channel = "alipay";
                break;
            case 3:
                channel = "alipay_qr";
                break;
            case 4:
                channel = "wx_pub_qr";
                break;
            default:
                channel = "";
                break;
        }
        // The deduction is passed as text. It is the same truncated integer that was subtracted
        // for the amount shown in the dialog.
        click.aty.startCharge(channel, click.order.order_no, String.valueOf(quarkDeduction));
        dialog.dismiss();
    }

}
