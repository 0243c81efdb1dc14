/*
 * Queries an order's status from the charge API, hands a paid result to every registered observer
 * as an OrderSnapshot, and reports paid, unpaid or error to an OrderCallback given with each call.
 * There is one eagerly created instance, so every screen that registers shares the same observer
 * list. queryOrderUntilPaid polls through a retry policy; if polling still ends with a not-paid
 * RetryException, it hands over to requestOrderStatus for one last plain query. fetchOrderStatus
 * is a single query that does not look at the order state. Every request is bound to the given
 * activity's lifecycle, and observers are always published to before the callback's onPaid runs.
 */
package com.welriza.app.activity.payment.order.observer;

import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.payment.RetryException;
import com.welriza.app.activity.payment.order.RetryPolicy;
import com.welriza.app.api.rxjava.ApiResponseHandler;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.order.Order;
import com.welriza.app.bean.order.OrderListResponse;
import com.welriza.app.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import api.ChargeApi;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 1. 请求订单状态，并在获取订单状态的上下文中解析成支付过程的订单状态结果
 * <p>
 * 2. 在需要监听订单状态变化的地方，推送订单状态的结果
 *
 */
public class OrderStatusManager implements
        OrderSubject<OrderSnapshot> {

    /**
     * Returns the single instance created at class initialization, so all callers share its
     * observers.
     */
    public static OrderStatusManager getInstance() {
        return instance;
    }

    private static final OrderStatusManager instance = new OrderStatusManager();
    /**
     * 所有的订阅者
     */
    private List<OrderObserver> observers = new ArrayList<>();

    private OrderStatusManager() {
    }

    /**
     * The last step after polling gives up: one query that passes 1 as queryOrder's second
     * argument where the other queries pass 0. Only the first order in the list is inspected.
     */
    private void requestOrderStatus(final BaseActivity activity, final String orderNo, final OrderCallback callback) {
        ApiClient.getApiRetrofit()
                .create(ChargeApi.class)
                .queryOrder(orderNo, 1)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.<OrderListResponse>applySchedulers())
                .subscribe(new ZXSubscriber<OrderListResponse>(activity) {
                    @Override
                    public void onNext(OrderListResponse response) {
                        // super.onNext runs on every response before the result is looked at.
                        super.onNext(response);
                        // When the result is not 1, or the order list is null or empty, the
                        // order counts as unpaid.
                        if (response.getResult() == 1) {
                            List<Order> orders = response.orders;

                            if (orders != null && orders.size() > 0) {

                                // Only the first order's state decides paid or unpaid, but the
                                // whole list still goes into the snapshot.
                                if (response.orders.get(0).getOrderState() == Order.State.Payed) {
                                    OrderSnapshot orderSnapshot = new OrderSnapshot();
                                    orderSnapshot.setOrders(response.orders);
                                    orderSnapshot.setOrderNo(orderNo);
                                    // Observers are notified first, so they already hold the
                                    // snapshot when onPaid runs.
                                    OrderStatusManager.this.publish(orderSnapshot);
                                    callback.onPaid(orderNo);
                                } else {
                                    callback.onUnpaid(orderNo);
                                }
                            } else {
                                callback.onUnpaid(orderNo);
                            }
                        } else {
                            callback.onUnpaid(orderNo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error reaches the caller after the superclass has handled it.
                        callback.error(e);
                    }
                });
    }

    @Override
    public void addObserver(OrderObserver<OrderSnapshot> observer) {
        // Duplicates are not filtered. An observer added twice is notified twice and has to be
        // removed twice, because ArrayList.remove drops one occurrence.
        observers.add(observer);
    }

    @Override
    public void removeObserver(OrderObserver<OrderSnapshot> observer) {
        observers.remove(observer);
    }

    /**
     * 重复请求订单状态，直到获取到已支付的订单
     */
    public void queryOrderUntilPaid(final BaseActivity activity, final String orderNo, final OrderCallback callback) {
        // A new policy is made for each call, so parallel polls for different orders never share
        // one instance.
        final RetryPolicy retryPolicy = new RetryPolicy(2, 1000);

        //每间隔1s重试一次，直到支付成功，最多重试2次
        ApiClient.getApiRetrofit().create(ChargeApi.class)
                .queryOrder(orderNo, 0)
                .flatMap(new Func1<OrderListResponse, Observable<Order>>() {
                    @Override
                    public Observable<Order> call(final OrderListResponse orderListResponse) {
                        return Observable
                                .create(new Observable.OnSubscribe<Order>() {
                                    @Override
                                    public void call(Subscriber<? super Order> subscriber) {
                                        // handleResult is applied to every response before its
                                        // result code is checked.
                                        new ApiResponseHandler<>().handleResult(orderListResponse);
                                        // A result other than 1, or a null or empty list, ends
                                        // this inner Observable with a RetryException, like an
                                        // unpaid order.
                                        if (orderListResponse.getResult() == 1) {
                                            List<Order> orders = orderListResponse.orders;

                                            if (orders != null
                                                    && orders.size() > 0) {
                                                Order order = orderListResponse.orders.get(0);
                                                // Only a Payed first order ends the stream with a
                                                // value. Any other state raises RetryException,
                                                // which retryWhen passes to the policy to decide
                                                // whether to resubscribe.
                                                if (order.getOrderState() == Order.State.Payed) {
                                                    subscriber.onNext(order);
                                                    subscriber.onCompleted();
                                                } else {
                                                    subscriber.onError(new RetryException("The order is not payed yet, will retry."));
                                                }
                                            } else {
                                                subscriber.onError(new RetryException("The order is not payed yet, will retry."));
                                            }
                                        } else {
                                            subscriber.onError(new RetryException("The order is not payed yet, will retry."));
                                        }
                                    }
                                });
                    }
                }).retryWhen(retryPolicy)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.<Order>applySchedulers())
                .subscribe(new Subscriber<Order>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A RetryException here means polling ended without a paid order. One more
                        // query through retryFetch then decides between onPaid and onUnpaid. Any
                        // other error is handled and reported straight to callback.error.
                        if (e instanceof RetryException) {
                            retryFetch(OrderStatusManager.this, activity, orderNo, callback);
                        } else {
                            new ApiResponseHandler<>().handleError(e);
                            callback.error(e);
                        }
                    }

                    @Override
                    public void onNext(Order order) {
                        // This snapshot holds only the paid order that ended polling, not the full
                        // response list.
                        OrderSnapshot orderSnapshot = new OrderSnapshot();
                        List<Order> orders = new ArrayList<>();
                        orders.add(order);
                        orderSnapshot.setOrders(orders);
                        orderSnapshot.setOrderNo(orderNo);
                        OrderStatusManager.this.publish(orderSnapshot);
                        callback.onPaid(orderNo);
                    }
                });
    }

    /**
     * A single query that treats any response with result 1 and a non-empty list as paid, without
     * checking the order state. Every other response leads to onUnpaid.
     */
    public void fetchOrderStatus(BaseActivity activity, final String orderNo, final OrderCallback callback) {
        ApiClient.getApiRetrofit()
                .create(ChargeApi.class)
                .queryOrder(orderNo, 0)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.<OrderListResponse>applySchedulers())
                .subscribe(new ZXSubscriber<OrderListResponse>(activity) {
                    @Override
                    public void onNext(OrderListResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1 && response.orders != null && response.orders.size() > 0) {
                            OrderSnapshot orderSnapshot = new OrderSnapshot();
                            orderSnapshot.setOrders(response.orders);
                            orderSnapshot.setOrderNo(orderNo);
                            OrderStatusManager.this.publish(orderSnapshot);
                            callback.onPaid(orderNo);
                        } else {
                            callback.onUnpaid(orderNo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.error(e);
                    }
                });
    }

    @Override
    public void publish(OrderSnapshot orderSnapshot) {
        // Observers run in registration order on the thread that calls publish. Adding or removing
        // an observer from inside onOrderChanged would make the ArrayList iterator throw
        // ConcurrentModificationException.
        for (OrderObserver observer : observers) {
            observer.onOrderChanged(orderSnapshot);
        }
    }

    /**
     * Static entry to the private requestOrderStatus; the polling subscriber uses it, passing the
     * manager explicitly.
     */
    public static void retryFetch(OrderStatusManager manager, BaseActivity activity, String orderNo, OrderCallback callback) {
        manager.requestOrderStatus(activity, orderNo, callback);
    }

    /**
     * 订单状态回调，每种订单状态是否需要重试，取决于业务
     */
    public interface OrderCallback {

        /**
         * Called when requestOrderStatus finds the first order unpaid, or when either
         * requestOrderStatus or fetchOrderStatus gets an unsuccessful or empty response.
         */
        void onUnpaid(String orderNo);

        /**
         * Called only after observers have received the paid snapshot.
         */
        void onPaid(String orderNo);

        /**
         * Called with the request or processing error; in Rx no onNext follows an onError, so
         * neither onPaid nor onUnpaid comes after it.
         */
        void error(Throwable throwable);

    }
}
