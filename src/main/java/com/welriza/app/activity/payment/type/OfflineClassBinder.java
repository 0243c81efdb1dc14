/*
 * Binds an offline-class order row with a class-type line and the creation time. The order state
 * picks which bottom-bar buttons appear and what they do. Unpaid orders show seat-holding and
 * cancel buttons, and cancel is delegated to the list activity by row position. Class-changed
 * orders show a class-card button that opens the class permit screen for this order. Paid and
 * redeemed orders show the bar with no buttons.
 */
package com.welriza.app.activity.payment.type;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.activity.user.order.ClassPermitActivity;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.bean.order.Order;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import prefs.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class OfflineClassBinder extends BaseOrderBinder {
    @Override
    public void bindItem(OrderListAty aty, OrderListAdapter.OrderAdapterVH holder, Order order, int position) {
        super.bindItem(aty, holder, order, position);
        // The row click is cleared because the reused holder may still carry the row listener set
        // by another binder.
        holder.itemView.setOnClickListener(null);

        Resources res = holder.titleView.getResources();

        // The subject appears both as the title and in the class-type line.
        String title = order.subject, info1 = "班型  " + order.subject, info2 = "创建于" +
                new SimpleDateFormat(PrefKeys.DATE_FORMAT).format(new Date(order.order_at * 1000L)) + "    订单号  " + order.order_no;
        String state = "";

        Drawable icon = res.getDrawable(R.drawable.icon_order_below);
        holder.titleView.setText(title);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        holder.info1View.setText(info1);
        holder.info2View.setText(info2);
        switch (order.getOrderState()) {
            case Init:
                hide(holder.bottomBar);
                break;
            // Of the action buttons, only seat-holding and cancel are visible in this state. Every
            // other button is hidden below, so nothing stays visible from the holder's previous
            // order.
            case Ordered:
                state = "未支付";
                show(holder.bottomBar);
                show(holder.holdingSeatButton);
                show(holder.cancelButton);
                holder.holdingSeatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // Only the row position is passed on. The activity's showCancelDialog uses it to
                // find the order to cancel.
                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        aty.showCancelDialog(position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                hide(holder.classCardButton);
                hide(holder.payButton);
                hide(holder.seeLiveButton);
                hide(holder.refundButton);
                break;
            // The bottom bar is made visible, but every button in it is hidden in this state.
            case Payed:
            case ByRedeemCode:
                state = "已完成";
                show(holder.bottomBar);
                hide(holder.cancelButton);
                hide(holder.classCardButton);
                hide(holder.payButton);
                hide(holder.seeLiveButton);
                hide(holder.holdingSeatButton);
                hide(holder.refundButton);
                break;
            case Canceled:
                state = "已取消";
                hide(holder.bottomBar);
                break;
            case TimeOut:
                state = "已超时";
                hide(holder.bottomBar);
                break;
            case Refunded:
                state = "已退款";
                hide(holder.bottomBar);
                break;
            case Refunding:
                state = "退款中";
                hide(holder.bottomBar);
                break;
            // A changed class still has a usable class card, so this state is the only one here
            // that keeps a button on the bar.
            case ChangedClass:
                state = "已转班";
                show(holder.bottomBar);
                show(holder.classCardButton);
                holder.classCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The listener captures this binding's order, so a tap opens the permit
                        // screen for the order shown in this row.
                        ClassPermitActivity.startWithOrder(aty, order);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                hide(holder.holdingSeatButton);
                hide(holder.payButton);
                hide(holder.seeLiveButton);
                hide(holder.cancelButton);
                hide(holder.refundButton);
                break;
        }
        holder.stateView.setText(state);
    }
}
