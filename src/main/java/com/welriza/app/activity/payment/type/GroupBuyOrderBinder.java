/*
 * Fills one order-list row for a live-course order, setting its title, info lines, button
 * handlers, button visibility and state label. The layout depends on two inputs: whether the order
 * is a group buy (activity_type 1) and its order state. bindItem lets the base binder run first,
 * then wires every click handler, and only after that decides visibility and the label. Group
 * orders go through an if-chain over both the order state and activity_info.state, while other
 * orders go through a switch on the order state alone. The pay button hands off to
 * GroupBuyPayListener, whose GroupBuyPayCallback starts the charge on the list screen.
 */
package com.welriza.app.activity.payment.type;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welriza.app.R;
import com.welriza.app.activity.live.signup.LiveClassDetailAty;
import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.activity.payment.order.detail.OrderDetailAty;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.bean.order.Order;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.widget.dialog.DeliveryInfoDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;
import prefs.PrefKeys;

@Deprecated
public class GroupBuyOrderBinder extends BaseOrderBinder {

    @Override
    public void bindItem(final OrderListAty activity, OrderListAdapter.OrderAdapterVH vh, final Order order, final int position) {
        // Runs before everything below, so the settings made here are applied after whatever the
        // base binding sets.
        super.bindItem(activity, vh, order, position);
        // Only activity_type 1 counts as a group buy; any other value takes the switch at the end.
        boolean isGroup = order.activity_type == 1;

        // Listeners are set again on every bind so each one captures this call's order and
        // position, not those from an earlier bind of the same holder.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                OrderDetailAty.start(activity, order);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Drawable drawable = vh.titleView.getResources().getDrawable(R.drawable.icon_order_live);
        String title;
        // TextUtils.isEmpty treats null and "" alike, so live_subject is used only when it has
        // text; otherwise the plain subject is shown.
        if (TextUtils.isEmpty(order.live_subject)) {
            title = order.subject;
        } else {
            title = order.live_subject;
        }
        // Group orders get the " (团购)" (group buy) suffix, so a title "Math" becomes "Math (团购)".
        if (isGroup) {
            title = title + " (团购)";
        }
        vh.titleView.setText(title);
        vh.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // Fixed text, the same for every order (class type: online live course; seats: unlimited
        // online); nothing here comes from the order.
        String name = "班型" + "  在线直播课程" + "    座位" + "  在线直播无限制";
        vh.info1View.setText(name);
        SimpleDateFormat sdf = new SimpleDateFormat(PrefKeys.DATE_FORMAT);
        // order_at holds seconds, so it is multiplied by 1000 because Date takes milliseconds; the
        // countdown below compares it with currentTimeMillis()/1000 in the same unit.
        String time = "创建于" + sdf.format(new Date(order.order_at * 1000)) + "    订单号" + "  " + order.order_no;
        vh.info2View.setText(time);

        //支付按钮
        vh.payButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The listener keeps this order, activity and position so that its dialog callback can
        // read them later.
        vh.payButton.setOnClickListener(new GroupBuyPayListener(this, order, activity, position));

        vh.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancel is delegated to the list screen and identified by the adapter position
                // captured at bind time.
                activity.showCancelDialog(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        vh.seeLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The class detail screen opens only when the class id is non-empty; otherwise the
                // click is only tracked.
                if (!TextUtils.isEmpty(order.getClassId())) {
                    LiveClassDetailAty.launch(activity, order.getClassId(), "0");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        vh.refundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        vh.deliveryInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                DeliveryInfoDialog.showDeliveryInfo(v.getContext(), "", "", "");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        vh.groupShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Starts as 未支付 (unpaid) and each branch replaces it; in the group branch a later check
        // can replace an earlier one, so the last check that matches wins.
        String orderState = "未支付";

        // For group orders the label comes from the order state and from activity_info.state (1, 2
        // and 3 as the labels below read). activity_info is read for every group order, so it is
        // expected to be non-null whenever activity_type is 1.
        if (isGroup) {
            show(vh.bottomBar);
            // Only an Ordered group order offers pay and cancel. Any other state is first labelled
            // 已取消 (canceled) until the checks below relabel it.
            if (order.getOrderState() == Order.State.Ordered) {
                show(vh.payButton);
                show(vh.cancelButton);
                // The order can be paid within 30 minutes (1800 s) of order_at. For example, 600 s
                // elapsed leaves s = 1200, shown as 20分00秒. At exactly 1800 s the strict < fails
                // and the button reads 付款(已超时), meaning timed out.
                long currentTime = System.currentTimeMillis() / 1000;
                if (currentTime - order.order_at < 60 * 30) {
                    long s = 60 * 30 - (currentTime - order.order_at);
                    int minute = (int) (s / 60);
                    int second = (int) (s % 60);
                    // %1$02d pads each value to two digits, so 5 min 7 s reads 05分07秒. The text is
                    // computed once per bind and changes only when the row is bound again.
                    String time1 = String.format("%1$02d分%2$02d秒", minute, second);
                    vh.payButton.setText("付款(剩余" + time1 + ")");
                    // Both button texts get a fixed 160dp width; the WRAP_CONTENT reset above
                    // undoes this when the holder is next bound for an order that skips this
                    // branch.
                    vh.payButton.getLayoutParams().width = DensityUtil.dp2px(activity, 160);
                } else {
                    vh.payButton.setText("付款(已超时)");
                    vh.payButton.getLayoutParams().width = DensityUtil.dp2px(activity, 160);
                }
                orderState = "未支付";
            } else {
                orderState = "已取消";
            }
            // A Payed group order whose activity_info.state is neither 1 nor 2 keeps the 已取消 label
            // set above.
            if (order.getOrderState() == Order.State.Payed) {
                if (order.activity_info.state == 1) {
                    orderState = "拼团进行中";
                    show(vh.groupShareButton);
                    // Delivery info appears only for a real address id; null, "" and "0" all count
                    // as having no address.
                    if (!TextUtils.isEmpty(order.address_id) && !"0".equals(order.address_id)) {
                        show(vh.deliveryInfoButton);
                    }
                }
                if (order.activity_info.state == 2) {
                    orderState = "拼团成功";
                    show(vh.seeLiveButton);
                    // Refund is both shown and hidden explicitly here, so its visibility does not
                    // depend on an earlier bind.
                    if (order.canRefundForLive()) {
                        show(vh.refundButton);
                    } else {
                        hide(vh.refundButton);
                    }
                    if (!TextUtils.isEmpty(order.address_id) && !"0".equals(order.address_id)) {
                        show(vh.deliveryInfoButton);
                    }
                }
            }
            // This check is independent of the order-state checks above and comes after them, so
            // state 3 overrides their label, including an Ordered order's 未支付. Refunded orders
            // read 已退款 and all others read 团购已失效 (group buy expired).
            if (order.activity_info.state == 3) {
                if (order.getOrderState() == Order.State.Refunded) {
                    orderState = "已退款";
                    if (!TextUtils.isEmpty(order.address_id) && !"0".equals(order.address_id)) {
                        show(vh.deliveryInfoButton);
                    }
                } else {
                    orderState = "团购已失效";
                }
            }
            vh.stateView.setText(orderState);
        } else {
            // For non-group orders each case sets the label, and the cases that keep the bottom
            // bar also choose which buttons show.
            switch (order.getOrderState()) {
                // Redeem-code and paid orders share one layout: see-live is shown, refund depends
                // on canRefundForLive, and delivery info appears when there is an address. Pay,
                // class-card, seat and cancel are hidden, and the label is 已完成 (completed).
                case ByRedeemCode:
                case Payed:
                    show(vh.bottomBar);
                    show(vh.seeLiveButton);
                    if (order.canRefundForLive()) {
                        show(vh.refundButton);
                    } else {
                        hide(vh.refundButton);
                    }
                    if (!TextUtils.isEmpty(order.address_id) && !"0".equals(order.address_id)) {
                        show(vh.deliveryInfoButton);
                    }
                    hide(vh.payButton);
                    hide(vh.classCardButton);
                    hide(vh.holdingSeatButton);
                    hide(vh.cancelButton);
                    orderState = "已完成";
                    break;
                // Uses the same 30-minute countdown as the group branch, and hides the see-live,
                // refund, class-card and seat buttons.
                case Ordered:
                    show(vh.bottomBar);
                    show(vh.payButton);
                    show(vh.cancelButton);
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime - order.order_at < 60 * 30) {
                        long s = 60 * 30 - (currentTime - order.order_at);
                        int minute = (int) (s / 60);
                        int second = (int) (s % 60);
                        String time1 = String.format("%1$02d分%2$02d秒", minute, second);
                        vh.payButton.setText("付款(剩余" + time1 + ")");
                        vh.payButton.getLayoutParams().width = DensityUtil.dp2px(activity, 160);
                    } else {
                        vh.payButton.setText("付款(已超时)");
                        vh.payButton.getLayoutParams().width = DensityUtil.dp2px(activity, 160);
                    }
                    hide(vh.classCardButton);
                    hide(vh.seeLiveButton);
                    hide(vh.holdingSeatButton);
                    hide(vh.refundButton);
                    orderState = "未支付";
                    break;
                // Refunding, refunded, timed-out and canceled orders all hide the whole bottom bar
                // and differ only in the label.
                case Refunding:
                    hide(vh.bottomBar);
                    orderState = "退款中";
                    break;
                case Refunded:
                    hide(vh.bottomBar);
                    orderState = "已退款";
                    break;
                case TimeOut:
                    hide(vh.bottomBar);
                    orderState = "已超时";
                    break;
                case Canceled:
                    hide(vh.bottomBar);
                    orderState = "已取消";
                    break;
                // Init hides the bar and then falls into default. A state with no case keeps the
                // bar as it was and gets an empty label.
                case Init:
                    hide(vh.bottomBar);
                    // falls through
                default:
                    orderState = "";
            }
            vh.stateView.setText(orderState);
        }

    }

}
