/*
 * Reports the poll result started from ChargeCallback: each outcome first dismisses that
 * callback's dialog if it is showing. Success opens the group share page for activity type 1 and
 * the success page otherwise, using the callback's context and from. Failure shows the
 * payment-failed text, and error shows the throwable's message. Unlike WeakOrderCallback, it holds
 * the ChargeCallback strongly and does not finish any screen.
 */
package com.welriza.app.activity.payment.order.choose_payments;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.signup.ClassGroupShareAty;
import com.welriza.app.activity.payment.order.OrderSuccessAty2;
import com.welriza.app.bean.order.Order2;

class OrderStatusCallback implements OrderPoller.OrderPollListener {
	
	private final ChargeCallback chargeCallback;
	
	public OrderStatusCallback(ChargeCallback chargeCallback) {
		this.chargeCallback = chargeCallback;
	}

	@Override
	public void onPaymentFailed(Order2 order) {
		if (chargeCallback.dialog.isShowing()) {
			chargeCallback.dialog.dismiss();
		}

		App.getInstance().showToast(chargeCallback.context.getString(R.string.payment_fail));
	}

	@Override
	public void onPaymentSuccess(Order2 order) {
		if (chargeCallback.dialog.isShowing()) {
			chargeCallback.dialog.dismiss();
		}

		if (order.activity_type == 1) {
			ClassGroupShareAty.start4(chargeCallback.context, order.order_no, "" + order.activity_info.group_id, chargeCallback.from, order.product_type);
		} else {
			OrderSuccessAty2.start(chargeCallback.context, order.order_no, chargeCallback.from);
		}
	}

	@Override
	public void error(Throwable e) {
		if (chargeCallback.dialog.isShowing()) {
			chargeCallback.dialog.dismiss();
		}

		App.getInstance().showToast(e.getMessage());
	}
}
