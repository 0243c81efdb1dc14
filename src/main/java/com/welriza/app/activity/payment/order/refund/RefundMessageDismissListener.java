/*
 * Positive-button callback of the dialog that shows the server's own message when a refund cannot
 * go ahead; pressing it only closes the dialog, ending the flow.
 */
package com.welriza.app.activity.payment.order.refund;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

class RefundMessageDismissListener implements MaterialDialog.SingleButtonCallback
{
	private RefundAmountSubscriber subscriber;

	public RefundMessageDismissListener(RefundAmountSubscriber subscriber)
	{
		this.subscriber = subscriber;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
	{
		dialog.dismiss();
	}
}
