/*
 * Handles the pay button of a multi-spec row. It works out the amount still due, shows the payment
 * dialog with that amount and the product type, and attaches a MultiSpecPayCallback built from
 * this listener and the dialog.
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

class MultiSpecPayListener implements View.OnClickListener {
    final MultiSpecOrderBinder binder;
    /**
     * order, activity and position are package-private because MultiSpecPayCallback reads them.
     */
    final Order order;
    final OrderListAty activity;
    final int position;

    public MultiSpecPayListener(MultiSpecOrderBinder binder, final Order order, final OrderListAty activity, int position) {
        this.binder = binder;
        this.order = order;
        this.activity = activity;
        this.position = position;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        final PayDialog dialog = new PayDialog();
        Bundle bundle = new Bundle();
        float paymentMoney = order.getPrice();
        // The int cast drops any fraction: a price of 50 and a getDec_quark() of 12.9 give
        // paymentCodeMoney 12 and money 38. A deduction larger than the price, or NaN, fails money
        // > 0 and becomes 0.
        int paymentCodeMoney = (int) order.getDec_quark();
        float money = paymentMoney - paymentCodeMoney;
        if (!(money > 0)) {
            money = 0;
        }
        dialog.putInfo(bundle, "还需支付￥" + PriceFormatter.format(money));
        dialog.putProductType(bundle, order.getProductType());
        dialog.showDialog(activity.getSupportFragmentManager());
        // The callback is given the truncated paymentCodeMoney rather than the displayed amount.
        dialog.setListener(new MultiSpecPayCallback(this,paymentCodeMoney,dialog));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
