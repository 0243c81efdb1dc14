/*
 * Handles the Retrofit reply to a charge request made by ChoosePayments2Aty.payOrder, outside the
 * payment screen. It dismisses the progress dialog, then acts on the response code. Code 1 hands
 * the charge to the Ping++ SDK for app channels, or opens the QR payment page for QR channels.
 * Code 1000 shows the dialog again and polls the order through OrderPoller, with
 * OrderStatusCallback reporting the outcome. Any other code shows the server's message.
 */
package com.welriza.app.activity.payment.order.choose_payments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.bean.charge.ChargeResponse;
import com.welriza.app.util.LogUtil;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Charge 接口请求回调处理
 */
class ChargeCallback implements Callback<ChargeResponse> {

	/**
	 * These fields are public because OrderStatusCallback reads the dialog, context and from value
	 * after the charge call has finished.
	 */
	public final Dialog dialog;
	public final String payType;
	public final Context context;
	public final String orderNo;
	public final int from;

	public ChargeCallback(Dialog dialog, String payType, Context mContext, String orderNo, int from) {
		this.dialog = dialog;
		this.payType = payType;
		this.context = mContext;
		this.orderNo = orderNo;
		this.from = from;
	}

	@Override
	public void onFailure(Call<ChargeResponse> call, Throwable t) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		App.getInstance().showToast(context.getString(R.string.payment_fail));
	}

	@Override
	public void onResponse(Call<ChargeResponse> call, Response<ChargeResponse> response) {

		// A null body is handled as a failed request.
		if (response.body() == null) {
			onFailure(call, new Throwable());
			return;
		}

		LogUtil.error("当前线程----》" + Thread.currentThread().getName());
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// Code 1 means a charge object was created; payType decides whether it goes to the SDK or
		// to the QR page.
		if (response.body().getCode() == 1) {
			String charge = response.body().getChargeJson();
			if (payType.equals("alipay") || payType.equals("wx")) {
				//通过PingxxSDK 开启支付
				Pingpp.createPayment((Activity) context, charge);
			}else if (payType.equals("alipay_qr") || payType.equals("wx_pub_qr")) {
				// For QR channels the credential field for that channel is passed on, together
				// with a flag that is true only for alipay_qr. The charge's creation time and
				// amount are passed too.
				OtherPayActivity.TransferData data = OtherPayActivity.TransferData.create(
						orderNo,
						(payType.equals("alipay_qr")) ? response.body().getCharge().getCredential().alipay_qr :
								response.body().getCharge().getCredential().wx_pub_qr,
						(payType.equals("alipay_qr")),
						response.body().getCharge().getCreated(),
						response.body().getCharge().getAmount());
				HashMap<String, Object> params = new HashMap<>();
				params.put("transferData", data);
				// The page opens through the router with the data under "transferData", so no
				// activity result comes back here.
				PageRouter.routeUrl(context, "sample://nativePage/otherPay", params);
			}
		} else if (response.body().getCode() == 1000) {
			// With no order number there is nothing to poll, and the dialog stays dismissed.
			if (TextUtils.isEmpty(orderNo)) {
				return;
			}

			// The dialog was dismissed above, so it is shown again to cover the polling.
			if (!dialog.isShowing()) {
				dialog.show();
			}

			new OrderPoller().fetchOrder(orderNo, new OrderStatusCallback(this));
		} else {
			// Any code other than 1 or 1000 is treated as a failure whose message comes from the
			// server.
			App.getInstance().showToast(response.body().getMsg());
		}
	}

}
