/*
 * Carries the result of one order-status query to observers: the order number that was queried and
 * the orders its response returned.
 */
package com.welriza.app.activity.payment.order.observer;

import com.welriza.app.bean.order.Order;

import java.util.List;

public class OrderSnapshot {

    private List<Order> orders;

    private String orderNo;

    public List<Order> getOrders() {
        return orders;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
