/*
 * Binds a room-and-board order row. The title comes from the first sub-item's subject when the
 * order has one, otherwise from the order's own subject. The bottom bar is hidden first, so only
 * paid or redeemed orders show it, and then only the refund button, and only while the refund
 * deadline has not passed. The row itself is not clickable.
 */
package com.welriza.app.activity.payment.type;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.bean.order.Order;
import com.welriza.app.util.PriceFormatter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import prefs.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class MixRoomBoardBinder extends BaseOrderBinder {

    @Override
    public void bindItem(OrderListAty aty, OrderListAdapter.OrderAdapterVH holder, Order order, int position) {
        super.bindItem(aty, holder, order, position);
        holder.itemView.setOnClickListener(null);

        Resources res = holder.titleView.getResources();
        Drawable icon = res.getDrawable(R.drawable.icon_order_shisu);
        String itemSubject;
        // A null or empty various list falls back to the order's own subject, so the first element
        // is read only when it exists.
        if (order.various != null && order.various.size() > 0)
            itemSubject = order.various.get(0).subject;
        else
            itemSubject = order.subject;
        String info1 = "类型  食宿费    价格  ¥" + PriceFormatter.format(order.getPrice());
        String info2 = "创建于" + new SimpleDateFormat(PrefKeys.DATE_FORMAT).format(new Date(order.order_at * 1000L))
                + "    订单号  " + order.order_no;
        String state = "";
        holder.titleView.setText(itemSubject);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        holder.info1View.setText(info1);
        holder.info2View.setText(info2);
        // This is hidden before the switch so that only the paid branch turns the bar back on.
        // Every other state keeps it hidden.
        hide(holder.bottomBar);
        switch (order.getOrderState()) {
            case Init:
                hide(holder.bottomBar);
                break;
            case Ordered:
                state = "未支付";
                break;
            case Payed:
            case ByRedeemCode:
                boolean canRefund;
                state = "已完成";
                show(holder.bottomBar);
                // Both sides of the check are in seconds. With a deadline_at of 1,000,500 and now
                // at 1,000,000, the refund button shows. Once now reaches 1,000,500, the check is
                // false and the button is hidden.
                long now = System.currentTimeMillis() / 1000L;
                canRefund = order.getDeadline_at() > now;
                if (canRefund)
                    show(holder.refundButton);
                else
                    hide(holder.refundButton);
                // A listener is set on every paid binding, so the one left by the row's previous
                // order is replaced.
                holder.refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // TODO: refund
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                // These buttons are hidden again here even though the base reset already hid them.
                // The paid branch therefore lists its whole button set explicitly.
                hide(holder.classCardButton);
                hide(holder.seeLiveButton);
                hide(holder.holdingSeatButton);
                hide(holder.payButton);
                hide(holder.cancelButton);
                break;
            case Canceled:
                state = "已取消";
                break;
            case TimeOut:
                state = "已超时";
                break;
            case Refunded:
                state = "已退款";
                break;
            case ChangedClass:
                state = "已转班";
                break;
            case Refunding:
                state = "退款中";
                hide(holder.bottomBar);
                break;
        }
        holder.stateView.setText(state);
    }
}
