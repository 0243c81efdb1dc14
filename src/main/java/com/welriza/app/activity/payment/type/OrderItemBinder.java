/*
 * The contract every order-row binder fills: bind one adapter holder to an order, given the list
 * screen and the row position.
 */
package com.welriza.app.activity.payment.type;

import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.bean.order.Order;

@Deprecated
public interface OrderItemBinder {

    void bindItem(OrderListAty activity, OrderListAdapter.OrderAdapterVH holder, Order order, int position);

}
