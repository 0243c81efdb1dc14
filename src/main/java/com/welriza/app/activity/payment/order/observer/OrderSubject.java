package com.welriza.app.activity.payment.order.observer;

/**
 * 订单状态变化的观察者接口
 */
public interface OrderSubject<T> {

    /**
     * 订单状态发生变化了
     */
    void publish(T orderSnapshot);

    /**
     * 注册这个监听
     */
    void addObserver(OrderObserver<T> observer);

    /**
     * 移除注册的监听
     */
    void removeObserver(OrderObserver<T> observer);
}
