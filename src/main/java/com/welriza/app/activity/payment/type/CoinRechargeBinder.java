/*
 * Binds a coin-recharge order row. It shows the price as the title, a signed amount line and the
 * creation time with the order number. The bottom bar stays hidden in every order state, so these
 * rows have no action buttons and no row click.
 */
package com.welriza.app.activity.payment.type;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.bean.order.Order;
import com.welriza.app.util.PriceFormatter;
import prefs.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class CoinRechargeBinder extends BaseOrderBinder {
    @Override
    public void bindItem(OrderListAty aty, OrderListAdapter.OrderAdapterVH holder, Order order, int position) {
        super.bindItem(aty, holder, order, position);
        holder.itemView.setOnClickListener(null);

        // The resources come from the title view, so no Context has to be passed in just to load
        // the icon.
        Resources res = holder.titleView.getResources();

        // order_at is in seconds and Date takes milliseconds, so it is multiplied by 1000L. The
        // long literal keeps the multiplication from overflowing int.
        String title = "充值 ￥" + PriceFormatter.format(order.getPrice()), info1 = "类型  星点币充值    交易金额  ",
                info2 = "创建于" + new SimpleDateFormat(PrefKeys.DATE_FORMAT).format(new Date(order.order_at * 1000L)) + "    订单号  " + order.order_no;
        String state = "";

        // Only a positive price gets an explicit plus sign. With a price of 30, info1 ends in "+"
        // followed by the formatted 30. Zero or negative prices are appended with no added sign.
        if (order.getPrice() > 0)
            info1 += "+";
        info1 += PriceFormatter.format(order.getPrice());

        Drawable icon = res.getDrawable(R.drawable.icon_zhixin_coin);
        holder.titleView.setText(title);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        holder.info1View.setText(info1);
        holder.info2View.setText(info2);

        // Every handled state keeps the bottom bar hidden. Init and any state without a case here
        // leave the state label empty.
        switch (order.getOrderState()) {
            case Init:
                hide(holder.bottomBar);
                break;
            case Ordered:
                state = "未支付";
                hide(holder.bottomBar);
                break;
            case Payed:
            case ByRedeemCode:
                state = "已完成";
                hide(holder.bottomBar);
                break;
            case Canceled:
                state = "已取消";
                hide(holder.bottomBar);
                break;
            case TimeOut:
                state = "已超时";
                hide(holder.bottomBar);
                break;

        }

        holder.stateView.setText(state);
    }
}
