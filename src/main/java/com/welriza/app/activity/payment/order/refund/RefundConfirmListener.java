/*
 * Positive-button callback of the confirm dialog shown for a code-1 reply with isNeed_refund_quark
 * set; it closes the dialog and resumes the refund with the subscriber's kept values and the saved
 * reply.
 */
package com.welriza.app.activity.payment.order.refund;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.welriza.app.bean.order.OrderRefundAmountResponse;

class RefundConfirmListener implements MaterialDialog.SingleButtonCallback
{
	private final RefundAmountSubscriber subscriber;
	private final OrderRefundAmountResponse response;

	public RefundConfirmListener(RefundAmountSubscriber subscriber, OrderRefundAmountResponse response)
	{
		this.subscriber = subscriber;
		this.response = response;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
	{
		dialog.dismiss();
		RefundDispatcher.proceedRefund(subscriber.dispatcher,subscriber.activity, subscriber.order, subscriber.type, response);
	}
}
