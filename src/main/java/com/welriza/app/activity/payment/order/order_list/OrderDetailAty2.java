/*
 * Shows one order's detail in a RecyclerView, loaded by the order number passed in the launching
 * intent. From here the user can cancel the order, add its goods back to the cart or request a
 * refund for a sub-order. The loaded Order3 is kept in order, and the adapter rebuilds its rows
 * from it after each load or local change. While the order is in state 1, a one-second timer keeps
 * refreshing the first row, and it is restarted on resume. A local pay-success broadcast reloads
 * the detail, and pressing back returns the current order to the caller.
 */
package com.welriza.app.activity.payment.order.order_list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.payment.order.refund.RefundDispatcher;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.bean.order.OrderCancelResponse;
import com.welriza.app.bean.order.OrderDetailResponse;
import com.welriza.app.bean.order.RefundType;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import api.CartApi;
import api.ChargeApi;

import base.BaseResponse;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class OrderDetailAty2 extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private OrderDetailAdapter adapter;

    private ZXProgressFragDialog progressDialog;

    /**
     * Order number from the launching intent. A broadcast may reload a different number.
     */
    private String orderNo;
    /**
     * Current per-second timer; when it is null or unsubscribed, startCountdown may create a new
     * one.
     */
    private Subscription timerSubscription;

    /**
     * Latest detail from the server, null until the first successful load. cancelOrder and
     * addToCart dereference it, so they must only be reachable after it has loaded.
     */
    private Order3 order;

    /**
     * On code 1 the local order is set to state 6 and the rows are rebuilt from it, with no reload
     * of the detail. Any other code shows the server's message.
     */
    private void cancelOrder(String orderNo) {
        setProgressVisible(true);
        ApiClient.getApiRetrofit().create(ChargeApi.class)
                .cancelOrder(orderNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<OrderCancelResponse>applySchedulers())
                .subscribe(new ZXSubscriber<OrderCancelResponse>() {
                    @Override
                    public void onNext(OrderCancelResponse orderCancelResponse) {
                        super.onNext(orderCancelResponse);
                        setProgressVisible(false);

                        if (null == orderCancelResponse) {
                            return;
                        }

                        if (orderCancelResponse.getCode() == 1) {
                            order.state = 6;
                            adapter.buildItems(order);
                            adapter.notifyDataSetChanged();
                        } else {
                            App.getInstance().showToast(orderCancelResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setProgressVisible(false);
                    }
                });
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("订单详情");

        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new OrderDetailAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses the getLapiRetrofit client. A code-1 response with data replaces order, rebuilds the
     * rows and starts the countdown for state 1. Code 1 with null data changes nothing.
     */
    private void loadOrderDetail(String orderNo) {
        setProgressVisible(true);
        ApiClient.getLapiRetrofit().create(ChargeApi.class)
                .queryOrderDetail(orderNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<OrderDetailResponse>applySchedulers())
                .subscribe(new ZXSubscriber<OrderDetailResponse>() {
                    @Override
                    public void onNext(OrderDetailResponse orderDetailResponse) {
                        super.onNext(orderDetailResponse);
                        setProgressVisible(false);
                        if (null == orderDetailResponse) {
                            return;
                        }

                        if (orderDetailResponse.getCode() == 1) {
                            Order3 data = orderDetailResponse.data;
                            if (null != data) {
                                order = data;
                                adapter.buildItems(order);
                                adapter.notifyDataSetChanged();

                                if (order.state == 1) {
                                    startCountdown();
                                }
                            }
                        } else {
                            App.getInstance().showToast(orderDetailResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setProgressVisible(false);
                    }
                });
    }

    /**
     * The dialog is created lazily and reused, and a hide request before any show is ignored.
     * dismissAllowingStateLoss lets the hide run even after the activity state was saved, where a
     * plain dismiss would throw.
     */
    private void setProgressVisible(boolean show) {
        if (!show && null == progressDialog) {
            return;
        }

        if (show && getSupportFragmentManager().isStateSaved()) {
            return;
        }

        if (null == progressDialog) {
            progressDialog = new ZXProgressFragDialog();
        }

        if (show) {
            progressDialog.show(getSupportFragmentManager(), progressDialog.getClass()
                    .getSimpleName());
        } else {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance of this screen in the task and closes
     * the activities above it, instead of stacking a second copy. The result comes back under
     * request code 1000.
     */
    public static void launch(Activity activity, String orderNo) {
        Intent intent = new Intent(activity, OrderDetailAty2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_no", orderNo);
        activity.startActivityForResult(intent, 1000);
    }

    private void startCountdown() {
        // The guard keeps a single timer, so a call while one is running does nothing. interval(0,
        // 1, SECONDS) ticks at once and then every second, and each tick redraws only row 0.
        if (null == timerSubscription || timerSubscription.isUnsubscribed()) {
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
                        public void onNext(Long count) {
                            if (null != adapter) {
                                adapter.notifyItemChanged(0);
                            }
                        }
                    });
        }
    }

    /**
     * Reloads using the broadcast's order number, falling back to the loaded order's number. With
     * neither, the broadcast is ignored.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            String orderNo = intent.getStringExtra("order_no");
            if (!TextUtils.isEmpty(orderNo)) {
                loadOrderDetail(orderNo);
            } else if (null != order) {
                loadOrderDetail(order.order_no);
            }
        }
    };

    /**
     * Sends the goods_id of every non-null sub-order as one JSON array string; for example, two
     * sub-orders give a two-element array, and a null list sends an empty array. On code 1 the
     * adapter marks the items as in the cart.
     */
    public void addToCart() {
        JSONArray jsonArray = new JSONArray();
        List<Order3.SubOrder> subOrders = order.various;
        if (null != subOrders) {
            for (Order3.SubOrder subOrder : subOrders) {
                if (null != subOrder) {
                    jsonArray.put(subOrder.goods_id);
                }
            }
        }

        ApiClient.getApiRetrofit()
                .create(CartApi.class)
                .addCartGoods(jsonArray.toString())
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<BaseResponse>applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        setProgressVisible(false);
                        if (response.getCode() == 1) {
                            App.getInstance().showToast("已加入购课单");
                            adapter.markInCart();
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setProgressVisible(false);
                    }
                });
    }

    /**
     * OnlineClass with subtype 3 or 4 gives REFUND_EXP, and any other subtype gives REFUND_CAMP.
     * LiveClass and SubLiveClass give REFUND_LIVE, and every other type keeps REFUND_SHISU; for
     * example, OnlineClass with subtype 2 maps to REFUND_CAMP.
     */
    public void refundSubOrder(Order3.SubOrder so, Order3.ProductType type, int subtype) {
        RefundType refundType = RefundType.REFUND_SHISU;
        switch (type) {
            case OnlineClass:
                refundType = (subtype == 3 || subtype == 4) ? RefundType.REFUND_EXP : RefundType.REFUND_CAMP;
                break;
            case LiveClass:
            case SubLiveClass:
                refundType = RefundType.REFUND_LIVE;
                break;
        }

        RefundDispatcher refundDispatcher = new RefundDispatcher();
        refundDispatcher.requestRefund(so, refundType, this, new RefundDispatcher.LoadingCallback() {
            @Override
            public void showLoading() {
                setProgressVisible(true);
            }

            @Override
            public void hideLoading() {
                setProgressVisible(false);
            }
        });
    }

    /**
     * The message has two parts: the question in dark grey, then a lighter warning at 0.8 of
     * normal size. Only the positive button cancels; it closes the dialog first, then cancels by
     * the loaded order's number.
     */
    public void confirmCancelOrder() {
        SpannableStringBuilder content = SpanTextBuilder.newBuilder("您确定要取消订单吗？", this)
                .setForegroundColor(Color.parseColor("#333333"))
                .setText("\n\n温馨提示：订单取消后不可恢复，优惠将一并取消！")
                .setForegroundColor(Color.parseColor("#A3A3A3"))
                .setRelativeSize(0.8f)
                .build();
        new MaterialDialog.Builder(this).title("提示")
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        cancelOrder(order.order_no);
                    }
                })
                .show();
    }

    /**
     * Always sets RESULT_OK with the latest order, which is null if no load succeeded, and then
     * finishes.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("order", order);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail2);

        // Without an order number there is nothing to load, so the activity finishes before
        // building views or registering the receiver.
        if (getIntent().hasExtra("order_no")) {
            orderNo = getIntent().getStringExtra("order_no");
        } else {
            finish();
            return;
        }

        initViews();
        loadOrderDetail(orderNo);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(payReceiver, new IntentFilter("com.welriza.app.orderdetail.paysuccess"));
    }

    @Override
    public void onDestroy() {
        // This also runs when onCreate finished early, because LocalBroadcastManager ignores a
        // receiver it never registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard in startCountdown allows a new timer once the previous one has been
        // unsubscribed, so returning to a state-1 order resumes the ticking.
        if (null != order && order.state == 1) {
            startCountdown();
        }
    }
}
