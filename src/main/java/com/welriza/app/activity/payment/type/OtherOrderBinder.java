/*
 * Binds rows for orders of an unrecognized product type. It shows a fixed title and a fixed info
 * line instead of any order fields, plus the creation time and order number. The order state only
 * picks the state label, and the bottom bar is hidden in every case.
 */
package com.welriza.app.activity.payment.type;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.bean.order.Order;
import prefs.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class OtherOrderBinder extends BaseOrderBinder {
    @Override
    public void bindItem(OrderListAty aty, OrderListAdapter.OrderAdapterVH holder, Order order, int position) {
        super.bindItem(aty, holder, order, position);
        holder.itemView.setOnClickListener(null);

        Resources res = holder.titleView.getResources();

        // Title and info1 do not depend on the order. Only info2 uses the order's time and number.
        String title = "未知类型订单", info1 = "请您登录官网查看订单详情或做进一步操作", info2 = "创建于" +
                new SimpleDateFormat(PrefKeys.DATE_FORMAT).format(new Date(order.order_at * 1000L)) + "    订单号  " + order.order_no;
        String state = "";

        Drawable icon = res.getDrawable(R.drawable.icon_order_default);
        holder.titleView.setText(title);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        holder.info1View.setText(info1);
        holder.info2View.setText(info2);
        // No case below shows the bottom bar again, so these rows never offer actions.
        hide(holder.bottomBar);
        // Init, and any state without a case such as ChangedClass, leave the state label empty.
        switch (order.getOrderState()) {
            case Init:
                hide(holder.bottomBar);
                break;
            case Ordered:
                state = "未支付";
                break;
            case Payed:
            case ByRedeemCode:
                state = "已完成";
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
            case Refunding:
                state = "退款中";
                break;
        }
        holder.stateView.setText(state);
    }
}
