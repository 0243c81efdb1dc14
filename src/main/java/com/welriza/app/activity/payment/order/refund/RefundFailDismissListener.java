/*
 * Positive-button callback of the failure dialog that RefundAmountSubscriber shows for reply code
 * 20100; pressing it only closes the dialog and starts no refund screen.
 */
package com.welriza.app.activity.payment.order.refund;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

class RefundFailDismissListener implements MaterialDialog.SingleButtonCallback
{
	private final RefundAmountSubscriber subscriber;

	public RefundFailDismissListener(RefundAmountSubscriber subscriber)
	{
		this.subscriber = subscriber;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
	{
		dialog.dismiss();
	}
}
