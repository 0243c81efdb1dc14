/*
 * Handles the refund-amount reply for one sub-order. It hides the loading indicator, then picks a
 * branch by the reply's code. Code 1 goes on to RefundDispatcher.proceedRefund, after a confirm
 * dialog when isNeed_refund_quark is set. Code 20100, a non-empty message, or neither each end in
 * a dialog or toast instead. The dialog button callbacks in this package receive this subscriber
 * and read its fields to continue the flow.
 */
package com.welriza.app.activity.payment.order.refund;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.bean.order.OrderRefundAmountResponse;
import com.welriza.app.bean.order.RefundType;

class RefundAmountSubscriber extends ZXSubscriber<OrderRefundAmountResponse>
{
	/**
	 * Package-private so RefundConfirmListener can pass these same values to proceedRefund after
	 * the user confirms.
	 */
	final RefundDispatcher dispatcher;
	final RefundDispatcher.LoadingCallback loadingCallback;
	final BaseActivity activity;
	final Order3.SubOrder order;
	final RefundType type;

	public RefundAmountSubscriber(RefundDispatcher dispatcher, Context context, RefundDispatcher.LoadingCallback loadingCallback, BaseActivity activity, Order3.SubOrder order, RefundType type)
	{
		super(context);
		this.dispatcher = dispatcher;
		this.loadingCallback = loadingCallback;
		this.activity = activity;
		this.order = order;
		this.type = type;
	}

	@Override
	public void onNext(OrderRefundAmountResponse response)
	{
		super.onNext(response);
		// Hidden first so every branch below, including the null-reply toast, leaves no indicator
		// from requestRefund showing.
		loadingCallback.hideLoading();
		if (response == null)
		{
			App.getInstance().showToastIcon("未知错误", 0);
		}
		else
		{
			if (response.getCode() == 1)
			{
				if (response.isNeed_refund_quark())
				{
					new MaterialDialog
									.Builder(activity)
									.content(R.string.refund_only_support_quark)
									.positiveText("好的")
									.negativeText("取消")
									.onPositive(new RefundConfirmListener(this, response))
									.onNegative(new RefundDialogDismissListener(this))
									.show();
					// Returns here so the refund only proceeds from the positive button; the
					// negative button just closes the dialog.
					return;
				}
				RefundDispatcher.proceedRefund(dispatcher,activity, order, type, response);
			}
			else if (response.getCode() == 20100)
			{
				new MaterialDialog
								.Builder(activity)
								.title("退款失败")
								.content(type == RefundType.REFUND_LIVE ? R.string.refund_fail_live : R.string.refund_fail_other)
								.positiveText("好的")
								.onPositive(new RefundFailDismissListener(this))
								.show();
			}
			else if (!TextUtils.isEmpty(response.getMsg()))
			{
				new MaterialDialog
								.Builder(activity)
								.title("无法退款")
								.content(response.getMsg())
								.positiveText("好的")
								.onPositive(new RefundMessageDismissListener(this))
								.show();
			}
			else
			{
				App.getInstance().showToastIcon("未知错误", 0);
			}
		}
	}

	@Override
	public void onError(Throwable throwable)
	{
		super.onError(throwable);
		// Without this, a failed request would leave the indicator from requestRefund on screen.
		loadingCallback.hideLoading();
	}

}
