/*
 * Shows a payment code image for an order and waits for payment. onCreate reads the TransferData
 * extra, draws the pending or expired layout, starts a one-second deadline timer and starts
 * polling the order. A paid order closes the screen with RESULT_OK. A passed deadline makes the
 * timer stop polling and switch to the expired layout. Back closes with RESULT_CANCELED.
 */
package com.welriza.app.activity.payment.other_pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.order.Order;
import com.welriza.app.bean.order.OrderListResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.QrCodeUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import api.ChargeApi;

import com.jaeger.library.StatusBarUtil;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

public class OtherPayActivity extends BaseActivity
{

	public static final int REQUEST_CODE = 101;
	private ImageView backButton;
	private TextView priceText;
	private TextView tipText;
	private ImageView qrCodeImage;
	private TextView timeTipText;
	private View containerPrimary;
	private View containerSecondary;
	private int alipayColor = Color.parseColor("#2a82d0");
	private int wechatColor = Color.parseColor("#00B630");
	private TransferData transferData;
	/**
	 * Handle of the running poll, kept so the expiry timer and onDestroy can stop it; the timer
	 * sets it to null once it has stopped it.
	 */
	private Subscription pollSubscription;
	private ChargeApi orderService = ApiClient.getApiRetrofit().create(ChargeApi.class);

	/**
	 * Passes the data as a Serializable extra under the key onCreate reads, and starts for a
	 * result so the caller gets RESULT_OK on payment or RESULT_CANCELED on back.
	 */
	public static void start(Activity activity, TransferData transferData, int requestCode)
	{
		Intent intent = new Intent(activity, OtherPayActivity.class);
		intent.putExtra("transferData", transferData);
		activity.startActivityForResult(intent, requestCode);
	}

	private void bindViews()
	{
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				onBackPressed();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		priceText = (TextView) findViewById(R.id.tv_price);
		tipText = (TextView) findViewById(R.id.tv_tip);
		qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
		timeTipText = (TextView) findViewById(R.id.tv_time_tip);
		containerPrimary = findViewById(R.id.container1);
		containerSecondary = findViewById(R.id.container2);
		containerPrimary.setVisibility(View.GONE);
		containerSecondary.setVisibility(View.GONE);
	}

	// Polls the order every 2 seconds until it is paid, then closes with RESULT_OK
	private void pollOrderStatus(final String orderNo)
	{
		// Each round queries the order once. A failed query is retried after 2 seconds and a
		// completed one is repeated after 2 seconds, with no limit on either.
		pollSubscription = orderService
						.queryOrder(orderNo, 0)
						.compose(this.bindUntilEvent(ActivityEvent.DESTROY))
						.compose(RxSchedulers.<OrderListResponse>applySchedulers())
						.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>()
						{
							@Override
							public Observable<?> call(Observable<? extends Throwable> observable)
							{
								return observable.delay(2, TimeUnit.SECONDS);
							}
						})
						.repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>()
						{
							@Override
							public Observable<?> call(Observable<? extends Void> observable)
							{

								return observable.delay(2, TimeUnit.SECONDS);
							}
						})
						.takeUntil(new Func1<OrderListResponse, Boolean>()
						{
							@Override
							public Boolean call(OrderListResponse orders)
							{
								// Paid means a non-null first order in state Payed; a null or
								// empty list counts as unpaid and polling goes on.
								return orders.orders != null && !orders.orders.isEmpty() && orders.orders.get(0) != null &&  orders.orders.get(0).getOrderState() == Order.State.Payed;
							}
						})
						.subscribe(new Subscriber<OrderListResponse>()
						{
							@Override
							public void onCompleted()
							{
								// Called once takeUntil has passed a paid order through and
								// completed the stream.
								OtherPayActivity.this.setResult(Activity.RESULT_OK);
								OtherPayActivity.this.finish();
							}

							@Override
							public void onError(Throwable e)
							{
								e.printStackTrace();
							}

							@Override
							public void onNext(OrderListResponse orderListResponse)
							{

							}

						});
	}

	@Override
	public void onBackPressed()
	{
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra ends the activity before the layout is set, so no views or subscriptions
		// exist in that case.
		transferData = (TransferData) getIntent().getSerializableExtra("transferData");
		if (transferData == null)
		{
			App.getInstance().showToast("信息获取失败，请重新尝试");
			finish();
			return;
		}
		setContentView(R.layout.activity_other_pay);
		bindViews();
		showPaymentState(transferData.isAlipay, transferData.isExpired());
		// Ticks every second, starting one second in. The first tick that finds the data expired
		// unsubscribes the timer, stops the poll and redraws the expired layout, so this runs
		// once, even when the order was already expired at opening.
		Observable.interval(1, TimeUnit.SECONDS)
				.compose(this.bindToLifecycle())
				.compose(RxSchedulers.applySchedulers())
				.subscribe(new Subscriber<Long>()
				{
					@Override
					public void onCompleted()
					{

					}

					@Override
					public void onError(Throwable e)
					{
						this.unsubscribe();
					}

					@Override
					public void onNext(Long aLong)
					{
						if (transferData.isExpired())
						{
							this.unsubscribe();
							if (pollSubscription != null && !pollSubscription.isUnsubscribed())
							{
								pollSubscription.unsubscribe();
								pollSubscription = null;
							}
							showPaymentState(transferData.isAlipay, true);
						}

					}
				});
		pollOrderStatus(transferData.orderNo);
	}

	private void showPaymentState(boolean isAlipay, boolean expired)
	{
		if (expired)
		{
			backButton.setImageResource(R.drawable.icon_close_nav);
			containerPrimary.setVisibility(View.GONE);
			containerSecondary.setVisibility(View.VISIBLE);
		}
		else
		{
			backButton.setImageResource(R.drawable.icon_return_nav);
			containerPrimary.setVisibility(View.VISIBLE);
			containerSecondary.setVisibility(View.GONE);
			// Builds the image file, 250 by 250, in the external cache dir; an empty returned path
			// is reported as an error, and its message is shown as a toast.
			Observable.create(new Observable.OnSubscribe<String>()
			{
				@Override
				public void call(Subscriber<? super String> subscriber)
				{
					String outputFilePath = QrCodeUtil.createQrCodeImage(transferData.qrCodeUrl, 250, 250, null, OtherPayActivity.this.getExternalCacheDir() + "/pay_qrcode.jpg");
					if (TextUtils.isEmpty(outputFilePath))
					{
						subscriber.onError(new Exception("生成支付二维码失败！"));
					}
					else
					{
						subscriber.onNext(outputFilePath);
						subscriber.onCompleted();
					}
				}
			}).compose(this.bindToLifecycle())
							.compose(RxSchedulers.<String>applySchedulers())
							.subscribe(new Observer<String>()
							{
								@Override
								public void onCompleted()
								{

								}

								@Override
								public void onError(Throwable e)
								{
									if (e.getMessage() != null)
									{
										App.getInstance().showToast(e.getMessage());
									}
								}

								@Override
								public void onNext(String path)
								{
									((RequestBuilder) ((RequestBuilder) Glide.with(OtherPayActivity.this)
													.load(new File(path))
													.diskCacheStrategy(DiskCacheStrategy.NONE))
													.skipMemoryCache(true))
													.into(qrCodeImage);
								}
							});
			// Two fixed decimals, e.g. price 12.5 shows as ¥12.50.
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			priceText.setText("¥" + decimalFormat.format(transferData.price));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
			// orderCreated is in seconds, so the deadline is 30 minutes later in milliseconds; for
			// example, orderCreated 1000 gives (1000 + 1800) * 1000 = 2800000 ms, shown as HH:mm
			// in the default time zone.
			long payEndTime = (transferData.orderCreated + 30 * 60) * 1000;
			timeTipText.setText(String.format("请于%1$s前完成支付", simpleDateFormat.format(new Date(payEndTime))));
		}
		if (isAlipay)
		{
			findViewById(R.id.top_view).setBackgroundColor(alipayColor);
			tipText.setText("打开支付宝手机客户端扫下方二维码付款");
		}
		else
		{
			findViewById(R.id.top_view).setBackgroundColor(wechatColor);
			tipText.setText("打开微信手机客户端扫下方二维码付款");
		}
	}

	@Override
	public void onDestroy()
	{
		// Skipped when the expiry timer has already stopped and cleared the poll.
		if (pollSubscription != null && !pollSubscription.isUnsubscribed())
		{
			pollSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	public void applyDefaultStatusBar()
	{
		StatusBarUtil.setColor(this, transferData.isAlipay ? alipayColor : wechatColor, 0);
	}


	/**
	 * Everything the screen needs, passed whole through the Intent as a Serializable extra;
	 * orderCreated is a Unix time in seconds, as both isExpired and the deadline text treat it.
	 */
	public static class TransferData implements Serializable
	{
		public String orderNo;
		public String qrCodeUrl;
		public boolean isAlipay;
		public long orderCreated;
		public float price;

		public static TransferData create(String orderNo, String qrCodeUrl, boolean isAlipay, long orderCreated, float price)
		{
			TransferData data = new TransferData();
			data.orderNo = orderNo;
			data.qrCodeUrl = qrCodeUrl;
			data.isAlipay = isAlipay;
			data.orderCreated = orderCreated;
			data.price = price;
			return data;
		}

		// Expired once more than 29 minutes have passed since the order was created
		public boolean isExpired()
		{

			// Compares in whole seconds. With orderCreated 1000, the data counts as expired once
			// the clock passes 2740, i.e. after 1740 seconds, a minute before the deadline shown
			// on screen.
			return (System.currentTimeMillis() / 1000 - orderCreated) > 29 * 60;
		}


	}
}
