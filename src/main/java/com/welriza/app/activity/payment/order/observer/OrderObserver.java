/*
 * Receives each snapshot that OrderStatusManager.publish sends, in registration order.
 */
package com.welriza.app.activity.payment.order.observer;

public interface OrderObserver<T> {

    /**
     * 当订单状态发生了变化
     */
    void onOrderChanged(T t);
}
