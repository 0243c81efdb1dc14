/*
 * Starts a refund. requestRefund shows loading and fetches the refundable amount for the
 * sub-order, and RefundAmountSubscriber handles the reply. When that reply allows it, the static
 * proceedRefund routes into dispatchRefund, which opens either the express-number screen or the
 * general refund screen.
 */
package com.welriza.app.activity.payment.order.refund;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.welriza.app.activity.BaseActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.bean.order.OrderRefundAmountResponse;
import com.welriza.app.bean.order.RefundType;
import com.welriza.app.network.ApiClient;

import api.ChargeApi;

public class RefundDispatcher
{
	public interface LoadingCallback
	{
		void showLoading();

		void hideLoading();
	}

	public static void proceedRefund(RefundDispatcher dispatcher, Activity activity, Order3.SubOrder order, RefundType type, OrderRefundAmountResponse response)
	{
		dispatcher.dispatchRefund(activity, order, type, response);
	}

	private void dispatchRefund(Activity activity, Order3.SubOrder order, RefundType type, OrderRefundAmountResponse response)
	{
		int materialDistribute = -1;
		if (order != null)  materialDistribute = order.have_materials;

		// True when the charged and refunded totals match, with quark weighted by 100. For
		// example, charged cash 500 with quark 2 gives 700, and refund cash 300 with quark 4 also
		// gives 700, so true.
		boolean refundToWallet = ((response.getCharged_cash() + response.getCharged_quark() * 100) == (response.getRefund_cash() + response.getRefund_quark() * 100));
		// Only a REFUND_LIVE refund of an order with have_materials == 1 and matching totals goes
		// to InputExpressNoAty; a null order keeps -1 and falls to OrderRefundAty.
		if (type == RefundType.REFUND_LIVE && materialDistribute != -1 && materialDistribute == 1 && refundToWallet)
		{
			InputExpressNoAty.start(activity, order,response);
		}
		else
		{
			OrderRefundAty.startRefund(activity, order,response,type);
		}
	}

	public void requestRefund(@NonNull Order3.SubOrder order, @NonNull RefundType refundType, @NonNull BaseActivity activity, @NonNull RefundDispatcher.LoadingCallback loadingCallback)
	{
		loadingCallback.showLoading();

		ApiClient.getApiRetrofit().create(ChargeApi.class).getRefundAmount(order.order_no)
						.compose(activity.bindToLifecycle())
						.compose(RxSchedulers.applySchedulers())
						.subscribe(new RefundAmountSubscriber(this,activity, loadingCallback, activity, order, refundType));
	}
}
