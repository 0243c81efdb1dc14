/*
 * Shows one order's details. Both onResume and observer updates run fillOrderInfo, which appends
 * status, product and price rows through OrderDetailViewBuilder and then hands the order to the
 * bottom bar. The order arrives as a Serializable extra from start. OrderStatusManager pushes
 * fresh snapshots to onOrderChanged while the activity is registered, between onCreate and
 * onDestroy. A payment result arriving in onActivityResult, or a confirmed cancellation, starts a
 * status query that shows the progress dialog and sets processing, which blocks back navigation
 * until a callback or a snapshot clears it.
 */
package com.welriza.app.activity.payment.order.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.order.observer.OrderObserver;
import com.welriza.app.activity.payment.order.observer.OrderSnapshot;
import com.welriza.app.activity.payment.order.observer.OrderStatusManager;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.order.Order;
import com.welriza.app.bean.order.OrderCancelResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import api.ChargeApi;
import prefs.PrefKeys;

@Deprecated
public class OrderDetailAty extends BaseActivity implements OrderObserver<OrderSnapshot> {
	/**
	 * Retrofit API object, used in this class for cancelOrder in the cancel dialog.
	 */
	public ChargeApi orderApi = ApiClient.getApiRetrofit().create(ChargeApi.class);
	public OrderDetailBottomBar orderPresenter;
    public ZXProgressDialog progressDialog;

    /**
     * True while a status query is outstanding; onBackPressed ignores back presses while it is
     * set, and every query callback, as well as onOrderChanged, resets it.
     */
    public boolean processing;
	private TitleBar titleBar;
	private OrderDetailViewBuilder detailBuilder;
    private Order order;

    /**
     * Recomputed on every fillOrderInfo call; payable never goes below zero.
     */
    private float price, quarkDeduction, payable;

    /**
     * Filled in by OrderDetailAty_ViewBinding when ButterKnife.bind runs in onCreate, so it is
     * null before that call.
     */
    @BindView(R.id.content)
	public LinearLayout contentView;

    /**
     * Returns at once for null. Otherwise it starts a new builder on contentView and appends, in
     * order, a status row, the product-specific rows and three price rows. statusdes keeps the
     * amount-still-due label only for an order in the Ordered state; every other state switches it
     * to the paid-amount label.
     */
    private void fillOrderInfo(Order order) {
		if (order == null) return;
		detailBuilder = new OrderDetailViewBuilder(activityContext, contentView);

		String statusdes = "还需支付";
		String statuscolor;
		// Group-buy branch: statuscolor holds the status text and later checks overwrite it, so
		// the canceled row at the end appears only when no paid or activity-state check replaced
		// it. For example, a Payed order with activity_info.state 2 gets only the success row.
		if (order.activity_type == 1 && order.activity_info != null) {
			//拼团
			if (order.getOrderState() == Order.State.Ordered) {
				statuscolor = "未支付";
				detailBuilder.addIconRow("未支付", getResources().getDrawable(R.drawable.icon_order_waiting));
			} else {
				statuscolor = "已取消";
				statusdes = "实付金额";
			}
			if (order.getOrderState() == Order.State.Payed) {
				if (order.activity_info.state == 1) {
					statuscolor = "拼团进行中";
					detailBuilder.addIconRow("拼团进行中", getResources().getDrawable(R.drawable.icon_order_waiting));
				}
				if (order.activity_info.state == 2) {
					statuscolor = "拼团成功";
					detailBuilder.addIconRow("拼团成功", getResources().getDrawable(R.drawable.icon_order_complete));
				}
			}
			if (order.activity_info.state == 3) {
				if (order.getOrderState() == Order.State.Refunded) {
					statuscolor = "已退款";
					detailBuilder.addIconRow("已退款", getResources().getDrawable(R.drawable.icon_order_complete));
				} else {
					statuscolor = "团购已失效";
					detailBuilder.addIconRow("团购已失效", getResources().getDrawable(R.drawable.icon_order_invalid));
				}
			}
			if ("已取消".equals(statuscolor)) {
				detailBuilder.addIconRow(statuscolor, getResources().getDrawable(R.drawable.icon_order_invalid));
		    }
		} else {
			switch (order.getOrderState()) {
				case Ordered:
					detailBuilder.addIconRow("等待支付...", getResources().getDrawable(R.drawable.icon_order_waiting));
					break;
				case Payed:
				case ByRedeemCode:
					detailBuilder.addIconRow("订单已完成!", getResources().getDrawable(R.drawable.icon_order_complete));
					statusdes = "实付金额";
					break;
				case Canceled:
					detailBuilder.addIconRow("订单已取消", getResources().getDrawable(R.drawable.icon_order_invalid));
					statusdes = "实付金额";
					break;
				case TimeOut:
					detailBuilder.addIconRow("订单已超时", getResources().getDrawable(R.drawable.icon_order_invalid));
					statusdes = "实付金额";
					break;
				case Refunded:
					detailBuilder.addIconRow("订单已退款", getResources().getDrawable(R.drawable.icon_order_complete));
					statusdes = "实付金额";
					break;
				case ChangedClass:
					detailBuilder.addIconRow("已转班", getResources().getDrawable(R.drawable.icon_order_complete));
					statusdes = "实付金额";
					break;
				default:
					statusdes = "实付金额";
					break;
			}
		}

		// The product type is read from the field rather than the parameter; onResume passes the
		// field, and onOrderChanged assigns it before calling, so both refer to the same order.
		switch (this.order.getProductType()) {
			case OnlineClass:
				detailBuilder.addTextRow(order.subject);
				detailBuilder.addDivider();
				detailBuilder.addKeyValueRow("班型", order.subject, Color.parseColor("#979dac"));
				detailBuilder.addKeyValueRow("座位", order.getSeatInfo(), Color.parseColor("#979dac"));
				// The cast applies before the multiplication, so seconds become milliseconds in
				// long arithmetic.
				Date beginDate = new Date(order.begin_at * 1000);
				Date endDate = new Date(order.end_at * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat(PrefKeys.TIME_FORMAT);
				String timePeriod = sdf.format(beginDate) + "-" + sdf.format(endDate);
				detailBuilder.addKeyValueRow("上课时间", timePeriod, Color.parseColor("#979dac"));
				detailBuilder.addKeyValueRow("上课地点", order.place, Color.parseColor("#979dac"));
				detailBuilder.addDivider();
				break;
			case MixLive:
				List<Order.Variou> orders = order.various;
				String pricetext = "";
				if (orders != null && orders.size() > 0) {
					String subject = order.various.get(0).live_subject;
					if (order.activity_type == 1 && order.activity_info != null) {
						subject += " (团购)";
						// For a group buy each session shows an equal share of the total; for
						// example, a total of 300 over 3 sessions shows 100 per row. pricetext is
						// then non-empty, so the per-session price below is skipped.
						pricetext = PriceFormatter.format(order.getPrice() / order.various.size());
					}
					detailBuilder.addTextRow(subject);
					detailBuilder.addDivider();
					// Times are compared in epoch seconds, and a session counts as live when
					// begin_at <= now <= end_at; for example, with begin 1000 and end 2000, now
					// 2000 is still live.
					long now = System.currentTimeMillis() / 1000;
					for (Order.Variou vinfo : order.various) {
						String statustext = "";
						if (now > vinfo.end_at) {
					    	statustext = "\n已结束";
					    } else if (now < vinfo.begin_at) {
					    	statustext = "\n未开始";
					    } else {
					    	statustext = "\n直播中";
					    }
					    String rowprice = pricetext;
					    if (TextUtils.isEmpty(pricetext)) {
					    	rowprice = PriceFormatter.format(vinfo.getPrice());
					    }
					    detailBuilder.addKeyValueRow(vinfo.subject, "￥" + rowprice + statustext, Color.parseColor("#979dac"));
					}
				}
				detailBuilder.addDivider();
				break;
			case LiveClass:
				detailBuilder.addTextRow(order.subject);
				detailBuilder.addDivider();
				// Starts as not started; now past end_at marks it ended, and now at or after
				// begin_at marks it live, so the bounds match the MixLive loop.
				String statustext = "\n未开始";
				long now = System.currentTimeMillis() / 1000;
				if (now > order.end_at) {
					statustext = "\n已结束";
				} else if (now >= order.begin_at) {
					statustext = "\n直播中";
				}
				String subject = order.subject;
				if (order.activity_type == 1 && order.activity_info != null) {
					subject += " (团购)";
				}
			    detailBuilder.addKeyValueRow(subject, "￥" + PriceFormatter.format(order.getPrice()) + statustext, Color.parseColor("#979dac"));
				detailBuilder.addDivider();
				break;
			case SubLiveClass:
				detailBuilder.addTextRow(order.live_subject);
				detailBuilder.addDivider();
				// Reuses statustext and now from the LiveClass case, since all switch cases share
				// one scope.
				statustext = "\n未开始";
				now = System.currentTimeMillis() / 1000;
				if (now > order.end_at) {
					statustext = "\n已结束";
				} else if (now >= order.begin_at) {
					statustext = "\n直播中";
				}
				detailBuilder.addKeyValueRow(order.subject, "￥" + PriceFormatter.format(order.getPrice()) + statustext, Color.parseColor("#979dac"));
				detailBuilder.addDivider();
				break;
			default:
				break;
		}
		// price is parsed back from the formatted string, so the deduction is subtracted from the
		// displayed value; for example, price 99 with deduction 20 gives payable 79, while
		// deduction 120 gives 0.
		price = Float.valueOf(PriceFormatter.format(order.getPrice()));
		quarkDeduction = order.getDec_quark();
		payable = (price - quarkDeduction) > 0 ? (price - quarkDeduction) : 0;
		detailBuilder.addKeyValueRow("课程总价", "￥" + PriceFormatter.format(order.getPrice()), Color.parseColor("#5a5a5a"));
		detailBuilder.addKeyValueRow("夸克抵扣", "-￥" + PriceFormatter.format(quarkDeduction), Color.parseColor("#5a5a5a"));
		detailBuilder.addKeyValueRow(statusdes, "￥" + PriceFormatter.format(payable), Color.parseColor("#5a5a5a"));
		detailBuilder.addDivider();
		// The bottom bar gets the field, which matches the parameter in every caller in this
		// class.
		orderPresenter.setOrder(this.order);
	}
	
	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setMode(TitleBar.Mode.TITLE);
		titleBar.setTitle("订单详情");
		// Left click goes through onBackPressed, so it is also ignored while processing is set.
		titleBar.setClickListener(new TitleBar.ClickListener() {
			@Override
			public void onLeftClick(View v) {
				onBackPressed();
			}

			@Override
			public void onRightClick(View v) {
			}
		});
		// Created during onCreate, so it exists before onActivityResult, the cancel flow or
		// onOrderChanged use it.
		progressDialog = new ZXProgressDialog(this);
    }
    
    /**
     * onCreate reads the order back with getSerializableExtra under the same "order" key.
     */
    public static void start(Context context, Order order) {
		Intent intent = new Intent(context, OrderDetailAty.class);
		intent.putExtra("order", order);
		context.startActivity(intent);
	}
    
    /**
     * Static accessor used inside anonymous classes, where this refers to the listener rather than
     * the activity.
     */
    public static Context contextOf(OrderDetailAty orderAty) {
		return orderAty.activityContext;
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An "invalid" result ends handling here; any other result goes on to the request-code
		// checks below.
		String result = PayResultParser.parseResult(requestCode, resultCode, data);
		if ("invalid".equals(result)) {
			return;
		}
		
	    // This check runs first, so a success with code 101 is polled without toasts, while the
	    // Pingpp branch reports success or failure by toast. Both branches keep processing set
	    // until a callback clears it.
	    if (result.equals("success") && requestCode == 101 && resultCode == Activity.RESULT_OK) {
	    	progressDialog.show();
	    	processing = true;
	    	// These callbacks only dismiss the dialog and clear processing; they do not rebuild
	    	// the rows.
	    	OrderStatusManager.getInstance().queryOrderUntilPaid(this, order.order_no, new OrderStatusManager.OrderCallback(){
	    		@Override
	    		public void onUnpaid(String orderNo) {
	    			progressDialog.dismiss();
	    			processing = false;
	    		}
	    		
	    		@Override
	    		public void onPaid(String orderNo) {
	    			progressDialog.dismiss();
	    			processing = false;
	    		}
	    		
	    		@Override
	    		public void error(Throwable e) {
	    			progressDialog.dismiss();
	    			processing = false;
	    		}
	        });
	    } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
	    	progressDialog.show();
	    	processing = true;
	    	OrderStatusManager.getInstance().queryOrderUntilPaid(this, order.order_no, new OrderStatusManager.OrderCallback(){
	    		@Override
	    		public void onUnpaid(String orderNo) {
	    			progressDialog.dismiss();
	    			App.getInstance().showToast(getString(R.string.payment_fail));
	    			processing = false;
	    		}
	    		
	    		@Override
	    		public void onPaid(String orderNo) {
	    			progressDialog.dismiss();
	    			App.getInstance().showToast("支付成功");
	    			processing = false;
	    		}
	    		
	    		@Override
	    		public void error(Throwable e) {
	    			progressDialog.dismiss();
	    			App.getInstance().showToast(getString(R.string.payment_fail));
	    			processing = false;
	    		}
	        });
	    }
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are swallowed while a query runs, so the activity stays open until its
		// callbacks arrive.
		if(!processing)
			super.onBackPressed();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ButterKnife.bind(this);
		initTitleBar();
		// finish() only schedules closing, so the lines below still run.
		order = (Order) getIntent().getSerializableExtra("order");
		if (order == null) {
			finish();
		}
		orderPresenter = new OrderDetailBottomBar(this);
		// Paired with removeObserver in onDestroy.
		OrderStatusManager.getInstance().addObserver(OrderDetailAty.this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		OrderStatusManager.getInstance().removeObserver(OrderDetailAty.this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the rows each time the activity returns to the foreground, for example after a
		// payment screen.
		fillOrderInfo(order);
	}

	/**
	 * oNo is the order number sent to cancelOrder and then to fetchOrderStatus.
	 */
	public void showCancelDialog(String oNo) {
		new AlertDialog.Builder(activityContext)
				.setTitle("确定取消此订单?")
				.setMessage("该订单尚未支付成功,可点击订单上的「付款」按钮进行支付")
				.setNegativeButton("不,再想想", new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// bindToLifecycle ties the request to the activity lifecycle, and
						// applySchedulers sets the threads it runs and reports on.
						orderApi.cancelOrder(oNo)
							.compose(bindToLifecycle())
							.compose(RxSchedulers.applySchedulers())
							.subscribe(new ZXSubscriber<OrderCancelResponse>(contextOf(OrderDetailAty.this)) {
								@Override
								public void onNext(OrderCancelResponse orderCancelResponse) {
									super.onNext(orderCancelResponse);
									// Only a result of 1 counts as canceled; any other value shows
									// the failure toast and starts no query.
									if (orderCancelResponse.getResult() == 1) {
										progressDialog.show();
										processing = true;
										OrderStatusManager.getInstance().fetchOrderStatus(OrderDetailAty.this, oNo, new OrderStatusManager.OrderCallback() {
											@Override
											public void onUnpaid(String orderNo) {
												progressDialog.dismiss();
												processing = false;
											}

											@Override
											public void onPaid(String orderNo) {
												progressDialog.dismiss();
												processing = false;
											}

											@Override
											public void error(Throwable e) {
												progressDialog.dismiss();
												processing = false;
											}
										});
										// This toast is shown right after fetchOrderStatus is
										// called, not from its callbacks.
										App.getInstance().showToast("订单已取消");
									} else {
										App.getInstance().showToast("订单取消失败");
									}
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
								}
							});
						// Tracking runs after the dialog is dismissed and after the request is
						// subscribed.
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				})
				.show();
	}

	@Override
	public void onOrderChanged(OrderSnapshot snapshot) {
		List<Order> orders = snapshot.getOrders();
		// get(0) needs a non-empty snapshot list; an empty list throws IndexOutOfBoundsException.
		Order order = orders.get(0);
		// Assigned before fillOrderInfo, because that method reads the field for the product type
		// and for the bottom bar.
		this.order = order;
		fillOrderInfo(order);
		// Also ends any wait started by a payment or cancel query.
		progressDialog.dismiss();
    	processing = false;
		EventBus.getDefault().post(new Event<>(C.EventCode.EC_10007));
	}
}
