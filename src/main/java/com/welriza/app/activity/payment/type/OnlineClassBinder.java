/*
 * Binds an online-class order row. The whole row opens the order detail screen, and the order
 * state decides the bottom-bar buttons. Unpaid orders get pay and cancel buttons, and the pay
 * button shows a countdown of the 1800-second payment window computed at bind time. Paying goes
 * through an OnlineClassPayClick object. Paid or redeemed orders get a class-card button and a
 * refund button while the refund deadline has not passed. Class-changed orders keep only the
 * class-card button.
 */
package com.welriza.app.activity.payment.type;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.activity.payment.order.detail.OrderDetailAty;
import com.welriza.app.activity.user.order.ClassPermitActivity;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.bean.order.Order;
import com.welriza.app.util.DensityUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import prefs.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class OnlineClassBinder extends BaseOrderBinder {
    @Override
    public void bindItem(OrderListAty aty, OrderListAdapter.OrderAdapterVH holder, Order order, int position) {
        super.bindItem(aty, holder, order, position);
        // Unlike the other binders, this one makes the whole row clickable, leading to the detail
        // screen for the captured order.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                OrderDetailAty.start(aty, order);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Resources res = holder.titleView.getResources();

        // The seat text from getSeatInfo is shown on the same line as the class type.
        String title = order.subject, info1 = "班型  " + order.subject + "    座位  " + order.getSeatInfo(),
                info2 = "创建于" + new SimpleDateFormat(PrefKeys.DATE_FORMAT).format(new Date(order.order_at * 1000L)) + "    订单号  " + order.order_no;
        String state = "";

        Drawable icon = res.getDrawable(R.drawable.icon_order_camp);
        holder.titleView.setText(title);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        holder.info1View.setText(info1);
        holder.info2View.setText(info2);
        switch (order.getOrderState()) {
            case Init:
                hide(holder.bottomBar);
                break;
            case Ordered:
                state = "未支付";
                show(holder.bottomBar);
                show(holder.payButton);
                show(holder.cancelButton);
                holder.payButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The pay flow is held in a separate listener object. It carries the order,
                // activity and position, which the payment dialog callback reads later.
                holder.payButton.setOnClickListener(new OnlineClassPayClick(this, order, aty, position));
                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        aty.showCancelDialog(position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // payment window of 1800 seconds after the order was placed
                long delta = 1800L, now = System.currentTimeMillis() / 1000;
                // The remaining time is the window minus the elapsed seconds. If order_at is 100
                // seconds ago, delta becomes 1800 - 100 = 1700, and the label reads 28 minutes 20
                // seconds. The countdown is computed only when the row is bound and does not tick
                // by itself.
                if (now - order.order_at < delta) {
                    delta = delta - (now - order.order_at);
                    // The %02d formats pad minutes and seconds to two digits, so 5 seconds shows
                    // as 05.
                    holder.payButton.setText("付款(剩余" + String.format("%1$02d分%2$02d秒", (int) (delta / 60L), (int) (delta % 60L)) + ")");
                    holder.payButton.getLayoutParams().width = DensityUtil.dp2px(aty, 160f);
                } else {
                    holder.payButton.setText("付款(已超时)");
                    holder.payButton.getLayoutParams().width = DensityUtil.dp2px(aty, 160f);
                }
                hide(holder.refundButton);
                hide(holder.seeLiveButton);
                hide(holder.classCardButton);
                hide(holder.holdingSeatButton);
                break;
            case Payed:
            case ByRedeemCode:
                state = "已完成";
                show(holder.bottomBar);
                show(holder.classCardButton);
                boolean canRefund;
                // This assigns the now variable declared in the Ordered case. A variable declared
                // in one switch case is still in scope in the later cases, but it has no value on
                // this path until it is assigned here.
                now = System.currentTimeMillis() / 1000;
                // Both values are seconds. The refund button is visible only while deadline_at is
                // strictly later than the current time.
                canRefund = order.getDeadline_at() > now;
                if (canRefund)
                    show(holder.refundButton);
                else
                    hide(holder.refundButton);
                holder.classCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        ClassPermitActivity.startWithOrder(aty, order);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                holder.refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                hide(holder.holdingSeatButton);
                hide(holder.payButton);
                hide(holder.seeLiveButton);
                hide(holder.cancelButton);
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
            // A changed class keeps access to the class card but drops refund, pay and cancel.
            // Every other button is hidden explicitly.
            case ChangedClass:
                state = "已转班";
                show(holder.bottomBar);
                show(holder.classCardButton);
                holder.classCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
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
            case Refunding:
                state = "退款中";
                hide(holder.bottomBar);
                break;
        }
        holder.stateView.setText(state);
    }
}
