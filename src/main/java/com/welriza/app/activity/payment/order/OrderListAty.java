/*
 * Shows the user's orders as a paged list filtered by order type, and lets them cancel, pay for or
 * look up the delivery address of a single order. loadOrders turns the current filter into query
 * parameters for ChargeApi and fills the adapter, with the refresh layout's listeners asking for
 * page 1 or the page after currentPage. startCharge records the order number and then opens either
 * OtherPayActivity (request code 101) or the Ping++ SDK, and onActivityResult uses that stored
 * number to have OrderStatusManager poll the payment status. The activity registers as an
 * OrderStatusManager observer between onCreate and onDestroy so updated orders can replace their
 * rows. While resumed, a one-second timer keeps the payable rows refreshed.
 */
package com.welriza.app.activity.payment.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.payment.PayErrorChecker;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.activity.payment.order.observer.OrderObserver;
import com.welriza.app.activity.payment.order.observer.OrderSnapshot;
import com.welriza.app.activity.payment.order.observer.OrderStatusManager;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.address.OrderAddressResponse;
import com.welriza.app.bean.charge.ChargeResponse;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.order.Order;
import com.welriza.app.bean.order.OrderCancelResponse;
import com.welriza.app.bean.order.OrderListResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PopupUtil;
import com.welriza.app.widget.EmptyView;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.dialog.DeliveryInfoDialog;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import api.AddressApi;
import api.ChargeApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的订单页
 */
@Deprecated
public class OrderListAty extends BaseActivity implements View.OnClickListener, OrderObserver<OrderSnapshot> {

    private RecyclerView recyclerView;
    private TextView titleView;
    private RefreshLayout refreshLayout;
    public ZXProgressDialog progressDialog;

    private EmptyView stateView;

    /**
     * One Retrofit service shared by the list, cancel and charge requests.
     */
    private ChargeApi api = ApiClient.getApiRetrofit().create(ChargeApi.class);

    /**
     * Filter code from 1000 to 1005; loadOrders maps it to query parameters, and the filter popup
     * replaces it.
     */
    private int orderType = 1000;
    private List<Order> orders = new ArrayList<>();

    /**
     * Last page number confirmed by the server: it is reset to 1 on refresh, set from
     * response.current on success, and load-more asks for one past it.
     */
    private int currentPage = 1;

    private OrderListAdapter adapter;

    /**
     * Kept so that startTimer can tell whether a timer is already running before it creates
     * another.
     */
    private Subscription timerSubscription;

    /**
     * Order number of the most recent charge request; onActivityResult needs it after the payment
     * screen returns and does nothing while it is null.
     */
    private String orderNo;

    /**
     * Sends a cancel request for the order at an adapter position and, only when the result is 1,
     * marks that same position cancelled and redraws just that row. The position is read again
     * when the response arrives, so the rows must keep their order in between.
     */
    private void cancelOrder(final int position) {
        String order_no = adapter.getOrder(position).order_no;
        api.cancelOrder(order_no).compose(OrderListAty.this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderCancelResponse>(activityContext) {
                    @Override
                    public void onNext(OrderCancelResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            adapter.getOrder(position).setCancelState();
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Must run after setContentView, because it looks up views, and before any load, because
     * loadOrders uses adapter, stateView and refreshLayout.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_title_icon).setOnClickListener(this);
        titleView.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new OrderListAdapter(OrderListAty.this);
        recyclerView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableOverScrollBounce(true);
        // Refresh listener: resets currentPage to 1 and reloads the first page with the current
        // filter.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPage = 1; // 重置为第一页
                refreshLayout.resetNoMoreData();
                loadOrders(currentPage, orderType);
            }
        });

        // Load-more listener: asks for the page after currentPage. currentPage only moves when a
        // response arrives, so a failed load-more asks for the same page again.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrders(currentPage + 1, orderType);
            }
        });
        refreshLayout.autoRefresh();

        progressDialog = new ZXProgressDialog(activityContext);

        stateView = new EmptyView(findViewById(R.id.stateview));
    }

    /**
     * Fetches one page of 20 orders. Code 1000 sends paid "true" and no status. Codes 1001 to 1005
     * send status "1", "2", "11", "5" or "9" and leave paid null. For example, type 1003 on page 2
     * requests page 2, size 20, status "11", paid null. Any other code sends both as null.
     */
    private void loadOrders(final int page, int type) {
        String status = null;
        String paid = null;
        switch (type) {
            case 1000:
                paid = "true";
                break;
            case 1001:
                status = "1";
                break;
            case 1002:
                status = "2";
                break;
            case 1003:
                status = "11";
                break;
            case 1004:
                status = "5";
                break;
            case 1005:
                status = "9";
                break;
        }

        api.getOrdersPaged(page, 20, status, paid).compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderListResponse>() {
                    @Override
                    public void onNext(OrderListResponse response) {
                        super.onNext(response);
                        if (response == null) {
                            refreshLayout.finishRefresh();
                            return;
                        }
                        // Null or empty orders on page 1 show the empty placeholder; on a later
                        // page they only end the load-more. Either way the adapter is unchanged.
                        if (response.orders == null || response.orders.size() == 0) {
                            if (page == 1) {
                                stateView.show(R.drawable.icon_order_empty, "暂无订单");
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            return;
                        }
                        // The page number the server reports, not the one requested, becomes the
                        // base for the next load-more.
                        currentPage = response.current;
                        // Page 1 replaces the whole list and re-checks the empty state; later
                        // pages append. When current equals total_pages (for example page 3 of 3),
                        // the last-page call on the refresh layout is made instead of the one used
                        // for a middle page.
                        if (currentPage == 1) {
                            adapter.setOrders(response.orders);
                            if (adapter.getItemCount() == 0) {
                                stateView.show(R.drawable.icon_order_empty, "暂无订单");
                            } else {
                                stateView.hide();
                            }
                            refreshLayout.finishRefresh();
                            if (response.current == response.total_pages) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            adapter.addOrders(response.orders);
                            if (response.current == response.total_pages) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The page requested, not the last one loaded, decides which
                        // refresh-layout call is made after the failure.
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OrderListAty.class);
        context.startActivity(intent);
    }

    /**
     * Ticks once a second on the main thread and asks the adapter to refresh its payable rows. The
     * null-or-unsubscribed check means repeated onResume calls reuse one running timer. The timer
     * goes through bindLifecycle like the network calls do.
     */
    private void startTimer() {
        if (timerSubscription == null || timerSubscription.isUnsubscribed()) {
            timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
                    .compose(OrderListAty.this.bindToLifecycle())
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
                            if (adapter != null) {
                                adapter.refreshPayableItems();
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    /**
     * Confirmation before cancelling: only the positive button calls cancelOrder, with the
     * position captured here.
     */
    public void showCancelDialog(final int position) {
        new AlertDialog.Builder(activityContext)
                .setTitle("确定取消此订单?")
                .setMessage("该订单尚未支付成功,可点击订单上的「付款」按钮进行支付")
                .setNegativeButton("不,再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelOrder(position);
                    }
                }).show();
    }


    @Override
    public void onOrderChanged(OrderSnapshot snapshot) {
        if (snapshot.getOrders() != null) {
            int position = adapter.indexOfOrderNo(snapshot.getOrderNo());
            adapter.updateOrder(position, snapshot.getOrders().get(0));
            progressDialog.dismiss();
            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10007));
        }
    }

    /**
     * Stores orderNo first because onActivityResult reads it later. On result 1, alipay_qr and
     * wx_pub_qr open OtherPayActivity under request code 101 with the QR credential, creation time
     * and amount; the boolean is true only for alipay_qr. Every other channel hands the charge
     * JSON to the Ping++ SDK.
     */
    public void startCharge(final String channelType, final String orderNo, String authType) {
        this.orderNo = orderNo;

        api.charge(channelType, orderNo, authType)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>(activityContext) {
                    @Override
                    public void onNext(ChargeResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            if ("alipay_qr".equals(channelType)) {
                                // 支付宝扫码支付
                                OtherPayActivity.start(OrderListAty.this,
                                        OtherPayActivity.TransferData.create(orderNo,
                                                response.getCharge().getCredential().alipay_qr,
                                                true,
                                                response.getCharge().getCreated(),
                                                response.getCharge().getAmount()),
                                        101);
                            } else if ("wx_pub_qr".equals(channelType)) {
                                OtherPayActivity.start(OrderListAty.this,
                                        OtherPayActivity.TransferData.create(orderNo,
                                                response.getCharge().getCredential().wx_pub_qr,
                                                false,
                                                response.getCharge().getCreated(),
                                                response.getCharge().getAmount()),
                                        101);
                            } else {
                                String chargeJson = response.getChargeJson();
                                // 其他渠道的走ping++ 统一SDK
                                Pingpp.createPayment(OrderListAty.this, chargeJson);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // PayErrorChecker gets the error first for this channel; the default
                        // ZXSubscriber handling runs only when it returns false.
                        if (!PayErrorChecker.handleWxUnsupported(e, channelType)) {
                            super.onError(e);
                        }
                    }
                });
    }

    /**
     * Shows the progress dialog, fetches the delivery address, and dismisses the dialog in both
     * onNext and onError. Code 1 with a non-null address_info opens the delivery dialog with
     * receiver, mobile and the full address. Any other code shows the server's message as a toast.
     */
    public void showOrderAddress(String orderNo) {
        progressDialog.show();
        ApiClient.getApiRetrofit().create(AddressApi.class).getOrderAddress(orderNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderAddressResponse>(activityContext) {
                    @Override
                    public void onNext(OrderAddressResponse response) {
                        super.onNext(response);
                        progressDialog.dismiss();
                        if (response == null)
                            return;
                        if (response.getCode() == 1) {
                            if (response.address_info != null) {
                                DeliveryInfoDialog.showDeliveryInfo(activityContext,
                                        response.address_info.get("receiver"),
                                        response.address_info.get("mobile"),
                                        response.getFullAddress());
                            }
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String result = PayResultParser.parseResult(requestCode, resultCode, data);
        if ("invalid".equals(result)) return;

        if (null == orderNo) return;

        // Request code 101 matches the QR route started in startCharge. Only a "success" result
        // with OK polls the order, and every callback just closes the dialog.
        if (result.equals("success") &&
                requestCode == 101 &&
                resultCode == OtherPayActivity.RESULT_OK) {
            // 扫码支付成功,查询订单状态
            progressDialog.show();
            OrderStatusManager.getInstance().queryOrderUntilPaid(this, orderNo,
                    new OrderStatusManager.OrderCallback() {
                        @Override
                        public void onUnpaid(String orderNo) {
                            progressDialog.dismiss();
                            // 支付失败
                        }

                        @Override
                        public void onPaid(String orderNo) {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void error(Throwable e) {
                            progressDialog.dismiss();
                        }
                    });
        } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT &&
                resultCode == Activity.RESULT_OK) {
            // Ping++ route: an OK result polls the stored order and reports paid, unpaid or error
            // with a toast, closing the dialog in each case.
            OrderStatusManager.getInstance().queryOrderUntilPaid(this, orderNo,
                    new OrderStatusManager.OrderCallback() {
                        @Override
                        public void onUnpaid(String orderNo) {
                            progressDialog.dismiss();
                            // 支付失败
                            App.getInstance().showToast(getString(R.string.payment_fail));
                        }

                        @Override
                        public void onPaid(String orderNo) {
                            progressDialog.dismiss();
                            App.getInstance().showToast("支付成功");
                        }

                        @Override
                        public void error(Throwable e) {
                            progressDialog.dismiss();
                            App.getInstance().showToast(getString(R.string.payment_fail));
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen; the title or its icon opens the filter popup, preset to the
        // current orderType.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_title_icon:
            case R.id.tv_title:
                if (orders == null) return;
                FilterPopup popup = new FilterPopup(this, orderType);
                popup.setSelectListener(new FilterPopup.FilterSelectListener() {
                    @Override
                    public void onFilterSelected(FilterPopup.FilterItem item) {
                        // Stores the chosen filter and shows "我的订单" for 1000 or the item's title
                        // otherwise, then calls Z() on the refresh layout, the same call initViews
                        // makes once its listeners are installed.
                        orderType = item.id;
                        titleView.setText(orderType == 1000 ? "我的订单" : item.title);
                        refreshLayout.autoRefresh();
                    }
                });
                PopupUtil.showPopup(popup, v, 0, DensityUtil.screenHeightRatio(activityContext, .7f));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initViews();
        OrderStatusManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OrderStatusManager.getInstance().removeObserver(this);
    }
}
