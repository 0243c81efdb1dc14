/*
 * Click handler for the online-class pay button. It opens a PayDialog that shows the amount still
 * to pay, which is the price minus the order's whole-number quark deduction, floored at zero. It
 * then hands the dialog a PayChannelCallback that uses this object's order, activity and position
 * once a channel is chosen or payment is cancelled.
 */
package com.welriza.app.activity.payment.type;

import android.os.Bundle;
import android.view.View;

import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.bean.order.Order;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.widget.dialog.PayDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class OnlineClassPayClick implements View.OnClickListener {
    public final OnlineClassBinder binder;
    public final Order order;
    public final OrderListAty aty;
    public final int position;
    public OnlineClassPayClick(OnlineClassBinder binder, Order order, OrderListAty aty, int position) {
        this.binder = binder;
        this.order = order;
        this.aty = aty;
        this.position = position;
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        PayDialog dialog = new PayDialog();
        Bundle bundle = new Bundle();
        float price = order.getPrice();
        // The cast drops the fraction, so a deduction of 20.7 becomes 20. This integer is both
        // subtracted here and later sent with the charge.
        int quarkDeducation = (int) order.getDec_quark();
        price = price - quarkDeducation;
        // With a price of 99.5 and a deduction of 20, the text shows 79.5. If the deduction is
        // larger than the price, the shown amount is 0.
        dialog.putInfo(bundle, "还需支付￥" + PriceFormatter.format(price > 0 ? price : 0));
        dialog.showDialog(aty.getSupportFragmentManager());

        // The listener is attached after showDialog. The callback is only invoked when the user
        // picks a channel or cancels.
        dialog.setListener(new PayChannelCallback(this, quarkDeducation, dialog));
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
