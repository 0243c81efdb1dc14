/*
 * Checks whether an order has been paid, repeating the status query when a reply is missing,
 * empty, or not yet in the paid state. Each failure calls handleFailure, which increments
 * retryCount and queries again at once. So up to four requests are made (retryCount 0 to 3), and
 * the last one asks for a synchronized result. retryCount is never reset, so each poll needs a new
 * instance.
 */
package com.welriza.app.activity.payment.order.choose_payments;

import com.welriza.app.bean.order.Order2;
import com.welriza.app.bean.order.OrderListResponse2;

import java.util.List;

import api.ChargeApi;

import com.welriza.app.network.ApiClient;
import com.welriza.app.api.rxjava.RxSchedulers;

import rx.Subscriber;

public class OrderPoller {
	
	private int retryCount;
	
	private final int maxRetries = 3;
	
	public interface OrderPollListener {
		void onPaymentFailed(Order2 order);
		void onPaymentSuccess(Order2 order);
		void error(Throwable e);
	}

	/**
	 * When retries run out, a failed order is reported with onPaymentFailed and an error with
	 * error. Every call passes exactly one of the two, so the listener hears exactly one outcome.
	 */
	private void handleFailure(final String orderNo, OrderPollListener listener, final Order2 order, final Throwable e) {
		if (retryCount >= maxRetries) {
			if (order != null) {
				listener.onPaymentFailed(order);
			}
			
			if (e != null) {
				listener.error(e);
			}
			return;
		}

		retryCount++;
		fetchOrder(orderNo, listener);
	}
	
	public void fetchOrder(final String orderNo, final OrderPollListener listener) {
		// Guards against calls after the limit is passed; handleFailure itself stops at retryCount
		// == maxRetries.
		if (retryCount > maxRetries) {
			return;
		}
		
		// the last attempt asks the server for a synchronized result
		int synchronized_ = (retryCount == maxRetries) ? 1 : 0;
		ApiClient.getApiRetrofit().create(ChargeApi.class)
				.queryOrderCharged(orderNo, synchronized_)
				.compose(RxSchedulers.applySchedulers())
				.subscribe(new Subscriber<OrderListResponse2>() {
					@Override
					public void onCompleted() {

					}

					// Network errors are retried like a bad response; after the final attempt the
					// error is reported to the listener.
					@Override
					public void onError(Throwable e) {
						handleFailure(orderNo, listener, null, e);
					}

					@Override
					public void onNext(OrderListResponse2 orderListResponse2) {
						if (orderListResponse2 != null){
							if (orderListResponse2.getCode() == 1) {
								List<Order2> orders = orderListResponse2.orders;
								if (orders == null || orders.size() == 0) {
									handleFailure(orderNo, listener, null, new Throwable(orderListResponse2.getMsg()));
								} else {
									Order2 order = orderListResponse2.orders.get(0);
									// Only the first order is checked; state 2 counts as paid and
									// ends polling without more retries.
									if (order.getOrderState() == 2) {
										listener.onPaymentSuccess(order);
									} else {
										handleFailure(orderNo, listener, order, null);
									}
								}
							} else {
								handleFailure(orderNo, listener, null, new Throwable(orderListResponse2.getMsg()));
							}
						} else {
							handleFailure(orderNo, listener, null, new Throwable("返回内容为空"));
						}
						
					}
				});
	}
}
