/*
 * Payment screen for an existing order: it shows the price and a 30-minute countdown from the
 * order time, and offers four channels. A tap on pay requests a charge for the selected channel,
 * then either starts the Ping++ SDK or opens the QR page for a result. When the server or a
 * returned payment says the order may already be paid, it polls the order status through
 * OrderPoller. On success it finishes and opens the result page. The static payOrder starts the
 * same charge flow from other screens through ChargeCallback, without this activity.
 */
package com.welriza.app.activity.payment.order.choose_payments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.live.signup.ClassGroupShareAty;
import com.welriza.app.activity.payment.PayErrorChecker;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.order.OrderSuccessAty2;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.charge.ChargeResponse;
import com.welriza.app.bean.order.Order2;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.ChargeApi;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ChoosePayments2Aty extends BaseActivity implements View.OnClickListener {

	/**
	 * These names are indexed by payType, so their order must match the 0–3 channel numbering.
	 */
	private String[]
		payTypeNames = new String[]{"支付宝", "微信支付", "家长-支付宝", "家长-微信支付"};
	
	private ImageView backView;
	private TextView titleView;
	private TextView priceView;
	private TextView leftTimesView;
	private LinearLayout centerLayout;
	private LinearLayout alipayLayout;
	private ImageView alipayCheck;
	private LinearLayout wechatLayout;
	private ImageView wechatCheck;
	private LinearLayout alipayAgentLayout;
	private ImageView alipayAgentCheck;
	private LinearLayout wechatAgentLayout;
	private ImageView wechatAgentCheck;
	private StateButton payButton;
	private ZXProgressFragDialog progressDialog;
	private List<ImageView> checkViews = new ArrayList<>();

	/**
	 * Kept so startCountdown can tell whether a timer is already running.
	 */
	private Subscription timerSubscription;
	
	private long price;
	private String orderNo;
	/**
	 * Order time in epoch seconds, as the countdown compares it with currentTimeMillis / 1000; 0
	 * disables the countdown.
	 */
	private long orderAt;
	private int from;
	
	/**
	 * 当前选择的支付方式
	 * 0：支付宝
	 * 1：微信支付
	 * 2：其他支付宝
	 * 3：其他微信
	 */
	private int payType = 0;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payment);
		
		initViews();
		
		// Both price and order number are required; without them the screen closes at once.
		if (getIntent().hasExtra("price") && getIntent().hasExtra("order_no")) {
			price = getIntent().getLongExtra("price", 0L);
			orderNo = getIntent().getStringExtra("order_no");
			orderAt = getIntent().getLongExtra("order_at", 0L);
			// from defaults to 1 and is only passed on to the result pages.
			from = getIntent().getIntExtra("from", 1);
			
			updatePriceView();
		} else {
			finish();
		}
	}
	
	private void updatePriceView() {
		priceView.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(price));
		
		// nothing to pay: query the order status right away
		if (price == 0) {
			queryOrderStatus();
		}
	}
	
	/**
	 * The four check images are collected in a list so refreshPayTypeViews can redraw them in one
	 * loop.
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		priceView = (TextView) findViewById(R.id.tv_price);
		leftTimesView = (TextView) findViewById(R.id.tv_left_times);
		centerLayout = (LinearLayout) findViewById(R.id.center_container);
		alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay);
		alipayCheck = (ImageView) findViewById(R.id.checkBox_1);
		wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
		wechatCheck = (ImageView) findViewById(R.id.checkBox_2);
		alipayAgentLayout = (LinearLayout) findViewById(R.id.ll_alipay_agent);
		alipayAgentCheck = (ImageView) findViewById(R.id.checkBox_3);
		wechatAgentLayout = (LinearLayout) findViewById(R.id.ll_wechat_agent);
		wechatAgentCheck = (ImageView) findViewById(R.id.checkBox_4);
		payButton = (StateButton) findViewById(R.id.btn_pay);
		
		checkViews.add(alipayCheck);
		checkViews.add(wechatCheck);
		checkViews.add(alipayAgentCheck);
		checkViews.add(wechatAgentCheck);
		
		backView.setOnClickListener(this);
		payButton.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		alipayAgentLayout.setOnClickListener(this);
		wechatAgentLayout.setOnClickListener(this);
		
		refreshPayTypeViews();
	}
	
	private void submitPayment() {
		// This local shadows the field: it holds the server channel code for the selected index.
		String payType = null;
		if (this.payType == 0) {
			payType = "alipay";
		} else if (this.payType == 1) {
			payType = "wx";
		} else if (this.payType == 2) {
			payType = "alipay_qr";
		} else if (this.payType == 3) {
			payType = "wx_pub_qr";
		}
		
		// Can only be null if the field holds a value outside 0–3.
		if (payType == null) {
			App.getInstance().showToastIcon("未知的支付方式", 0);
			return;
		}
		
		if (orderNo == null) {
			App.getInstance().showToastIcon("订单号为空", 0);
			return;
		}
		
		// The progress dialog is hidden again in onNext or onError.
		toggleProgress(true);
		
		// The request is tied to the activity lifecycle, and its results are delivered through
		// RxSchedulers.applySchedulers.
		final String payTypeCode = payType;
		ApiClient.getApiRetrofit().create(ChargeApi.class)
				.charge(payType, orderNo, null)
				.compose(bindToLifecycle())
				.compose(RxSchedulers.applySchedulers())
				.subscribe(new ZXSubscriber<ChargeResponse>() {
			@Override
			public void onNext(ChargeResponse response) {
				super.onNext(response);
				
				toggleProgress(false);
				
				// A null response returns after the dialog is hidden, with no message.
				if (response == null) {
					return;
				}
				
				if (response.getCode() == 1) {
					String charge = response.getChargeJson();
					// Uses payTypeCode, the channel the charge was created for, so a selection
					// change during the request does not pick the branch.
					if ("alipay".equals(payTypeCode) || "wx".equals(payTypeCode)) {
						// 通过PingxxSDK 开启支付
						Pingpp.createPayment(ChoosePayments2Aty.this, charge);
					} else if ("alipay_qr".equals(payTypeCode) || "wx_pub_qr".equals(payTypeCode)) {
						OtherPayActivity.TransferData data = OtherPayActivity.TransferData.create(
								orderNo,
								"alipay_qr".equals(payTypeCode) ? response.getCharge().getCredential().alipay_qr :
										response.getCharge().getCredential().wx_pub_qr,
								"alipay_qr".equals(payTypeCode),
								response.getCharge().getCreated(),
								response.getCharge().getAmount());
						// Request code 101 is the one onActivityResult checks to poll after a QR
						// payment.
						OtherPayActivity.start(ChoosePayments2Aty.this, data, 101);
					}
				} else if (response.getCode() == 1000) {
					// Code 1000 goes straight to polling the order instead of paying.
					queryOrderStatus();
				} else {
					App.getInstance().showToast(response.getMsg());
				}
			}
			
			@Override
			public void onError(Throwable e) {
				toggleProgress(false);
				
				// If PayErrorChecker handles the error as WeChat being unsupported, the base error
				// handling is skipped. The payment-failed toast is shown in both cases.
				boolean catched = PayErrorChecker.handleWxUnsupported(e, payTypeCode);
				if (!catched) {
					super.onError(e);
				}
				App.getInstance().showToast(getString(R.string.payment_fail));
			}
		});
		
		// The event is sent as soon as the request is subscribed, before any result, with the
		// formatted price and the display name of the selected channel.
		HashMap props = new HashMap<>();
		props.put("订单金额", PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(price));
		props.put("支付方式", payTypeNames[this.payType]);
		SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "订单_去支付_点击", props);
	}
	
	/**
	 * Each call makes a new poller, so its retry count starts at zero. WeakOrderCallback holds the
	 * activity only through a weak reference.
	 */
	private void queryOrderStatus() {
		if (TextUtils.isEmpty(orderNo)) {
			return;
		}
		
		toggleProgress(true);
		new OrderPoller().fetchOrder(orderNo, new WeakOrderCallback(this));
	}
	
	/**
	 * The check with the matching id for the current payType gets the selected icon, and every
	 * other check is reset; for example, payType 2 marks only checkBox_3.
	 */
	private void refreshPayTypeViews() {
		for (ImageView check : checkViews) {
			if (payType == 0 && check.getId() == R.id.checkBox_1) {
				check.setImageResource(R.drawable.icon_pitch_on);
			} else if (payType == 1 && check.getId() == R.id.checkBox_2) {
				check.setImageResource(R.drawable.icon_pitch_on);
			} else if (payType == 2 && check.getId() == R.id.checkBox_3) {
				check.setImageResource(R.drawable.icon_pitch_on);
			} else if (payType == 3 && check.getId() == R.id.checkBox_4) {
				check.setImageResource(R.drawable.icon_pitch_on);
			} else {
				check.setImageResource(R.drawable.icon_check_normal);
			}
		}
	}
	
	/**
	 * Hiding before any dialog exists does nothing; showing creates the dialog once and reuses it.
	 */
	private void toggleProgress(boolean show) {
		if (show || progressDialog != null) {
			if (progressDialog == null) {
				progressDialog = new ZXProgressFragDialog();
			}
			
			if (show) {
				progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
			} else {
				progressDialog.dismissAllowingStateLoss();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The parser's "invalid" result ends handling here.
		String result = PayResultParser.parseResult(requestCode, resultCode, data);
		if ("invalid".equals(result)) {
			return;
		}
		
		// Polls after the QR page (request 101) returns "success" with RESULT_OK.
		if (result.equals("success") && requestCode == 101 && resultCode == RESULT_OK) {
			queryOrderStatus();
		} else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
			queryOrderStatus();
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back: {
				finish();
				break;
			}
			
			case R.id.ll_alipay: {
				payType = 0;
				refreshPayTypeViews();
				break;
			}
			
			case R.id.ll_wechat: {
				payType = 1;
				refreshPayTypeViews();
				break;
			}
			
			case R.id.ll_alipay_agent: {
				payType = 2;
				refreshPayTypeViews();
				break;
			}
			
			case R.id.ll_wechat_agent: {
				payType = 3;
				refreshPayTypeViews();
				break;
			}
			
			case R.id.btn_pay: {
				submitPayment();
				break;
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
	
	/**
	 * The extra keys must match those read in onCreate.
	 */
	public static void launch(Context c, long price, String orderNo, long orderAt, int from) {
		Intent intent = new Intent(c, ChoosePayments2Aty.class);
		intent.putExtra("price", price);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("order_at", orderAt);
		intent.putExtra("from", from);
		c.startActivity(intent);
	}
	
	/**
	 * Builds a blocking, non-cancelable dialog before checking the input; on bad input it returns
	 * without showing the dialog. The result is handled by ChargeCallback through an enqueued
	 * Call, not the Rx chain.
	 */
	public static void payOrder(String payType, String orderNo, Context context, int price, int from) {
		Dialog dialog = new Dialog(context, R.style.ZXProgressDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.layout_zx_progress_dialog);
		
		if (payType == null) {
			App.getInstance().showToastIcon("未知的支付方式", 0);
			return;
		}
		
		if (orderNo == null) {
			App.getInstance().showToastIcon("订单号为空", 0);
			return;
		}
		
		dialog.show();
		ApiClient.getApiRetrofit().create(ChargeApi.class).chargeWithCallback(payType, orderNo, null)
				.enqueue(new ChargeCallback(dialog, payType, context, orderNo, from));
		
		HashMap props = new HashMap<>();
		props.put("订单金额", PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(price));
		// Unlike submitPayment, the raw channel code is tracked, not a display name.
		props.put("支付方式", payType);
		SensorsTracker.INSTANCE.trackEventWithProps(context, "订单_去支付_点击", props);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, but startCountdown does nothing while a timer is still
		// subscribed.
		startCountdown();
	}

	private void startCountdown() {
		// bindToLifecycle ends the interval, so a new one is started on the next resume.
		if (timerSubscription == null || timerSubscription.isUnsubscribed()) {
			timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
					.compose(bindToLifecycle())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Long>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
							timerSubscription.isUnsubscribed();
						}

						@Override
						public void onNext(Long aLong) {
							// Ticks once a second, starting at once. With orderAt = now − 100,
							// subtractSecond is 1800 − 100 = 1700, shown as 28 minutes and 20
							// seconds. Past 1800 seconds the pay button is disabled and the text
							// stops updating.
							if (orderAt > 0) {
								long now = System.currentTimeMillis() / 1000;
								if (now - orderAt > 30 * 60 ) {
									payButton.setEnabled(false);
								} else {
									long subtractSecond = 30 * 60 - (now - orderAt);
									int left_mins = (int) (subtractSecond / 60);
									int left_second = (int) (subtractSecond % 60);
									SpannableStringBuilder builder = SpanTextBuilder.newBuilder(
											"支付时间剩余：",
											App.getInstance().getApplicationContext())
											.setText(String.format("%02d", left_mins)).setForegroundColor(0xFF00C7BF)
											.setText("分")
											.setText(String.format("%02d", left_second)).setForegroundColor(0xFF00C7BF)
											.setText("秒").build();
									leftTimesView.setText(builder);
								}
							}
						}
					});
		}
	}
	
	private void openOrderResult(Order2 order) {
		// Activity type 1 goes to the group share page with the group id as a string; all other
		// types go to the success page.
		if (order.activity_type == 1) {
			finish();
			ClassGroupShareAty.start4(this, order.order_no, "" + order.activity_info.group_id, from, order.product_type);
		} else {
			finish();
			OrderSuccessAty2.start(this, order.order_no, from);
		}
	}
	
	/**
	 * Each callback returns early if the activity has been collected; otherwise it hides the
	 * progress dialog and then reports the outcome.
	 */
	public static class WeakOrderCallback implements OrderPoller.OrderPollListener {
		
		private WeakReference<ChoosePayments2Aty> activityRef;
		
		public WeakOrderCallback(ChoosePayments2Aty atv) {
			activityRef = new WeakReference<>(atv);
		}

		@Override
		public void onPaymentFailed(Order2 order) {
			if (activityRef == null || activityRef.get() == null) {
				return;
			}

			activityRef.get().toggleProgress(false);
			App.getInstance().showToast(activityRef.get().getString(R.string.payment_fail));
		}

		@Override
		public void onPaymentSuccess(Order2 order) {
			if (activityRef == null || activityRef.get() == null) {
				return;
			}

			activityRef.get().toggleProgress(false);
			activityRef.get().openOrderResult(order);
		}

		@Override
		public void error(Throwable e) {
			if (activityRef == null || activityRef.get() == null) {
				return;
			}

			activityRef.get().toggleProgress(false);
			App.getInstance().showToast(e.getMessage());
		}
	}
}
