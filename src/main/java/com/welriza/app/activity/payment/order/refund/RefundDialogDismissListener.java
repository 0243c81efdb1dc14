/*
 * Negative-button callback of the confirm dialog raised by RefundAmountSubscriber; it only closes
 * the dialog, so the refund stops there and nothing is dispatched.
 */
package com.welriza.app.activity.payment.order.refund;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

class RefundDialogDismissListener implements MaterialDialog.SingleButtonCallback
{
	private RefundAmountSubscriber subscriber;

	public RefundDialogDismissListener(RefundAmountSubscriber subscriber)
	{
		this.subscriber = subscriber;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
	{
		dialog.dismiss();
	}
}
