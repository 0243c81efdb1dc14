/*
 * Shows a paged, pull-to-refresh list of quark transactions for the chosen category and lets the
 * user pay for an entry. initViews wires the adapter and refresh layout and fires an automatic
 * refresh, which calls loadTransactions with refresh=true; load-more calls it with refresh=false,
 * and both share the page and totalPage fields. A pay tap opens a PayDialog, maps the chosen way
 * to a charge channel and calls createCharge, which opens OtherPayActivity for the QR channels or
 * hands the charge to Pingpp. A "success" result in onActivityResult then runs queryPaymentResult
 * for the remembered selectedPosition, which re-fetches that row's page until the transaction is
 * finished and updates the row.
 */
package com.welriza.app.activity.payment.quark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.payment.PayErrorChecker;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.RetryException;
import com.welriza.app.activity.payment.order.RetryPolicy;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.adapter.payment.QuarkDetailAdapter;
import com.welriza.app.api.rxjava.ApiResponseHandler;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.charge.ChargeResponse;
import com.welriza.app.bean.quark.QuarkTransaction;
import com.welriza.app.bean.quark.QuarkTransactionResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PopupUtil;
import com.welriza.app.widget.EmptyView;
import com.welriza.app.widget.LoadMoreAdapter;
import com.welriza.app.widget.dialog.PayDialog;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import api.ChargeApi;
import api.PaymentApi;

import refresh.PtrHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class QuarkDetailAty extends BaseActivity implements View.OnClickListener {


    private EmptyView stateView;
    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private QuarkDetailAdapter adapter;

    /**
     * Both API clients are built from the shared Retrofit instance when the activity object is
     * constructed, before onCreate runs.
     */
    private PaymentApi transactionApi = ApiClient.getApiRetrofit().create(PaymentApi.class);
    private ChargeApi chargeApi = ApiClient.getApiRetrofit().create(ChargeApi.class);

    private int pageSize = 10;
    /**
     * Counts pages already loaded, so every request asks for page + 1; it is reset to 0 on refresh
     * and advanced only when a non-empty page arrives.
     */
    private int page;
    /**
     * Taken from the server on every successful response and compared against page to decide
     * whether more pages remain.
     */
    private int totalPage;
    private TextView titleView;
    private ZXProgressDialog loadingDialog;

    /**
     * Adapter position of the row whose pay button was last tapped; -1 means no row, and
     * onActivityResult then skips the payment check.
     */
    private int selectedPosition = -1;

    public static void start(Context context) {
        Intent intent = new Intent(context, QuarkDetailAty.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quark_detail);

        initViews();
    }

    /**
     * The page argument is the requested page number, which is also stamped onto the built items,
     * while QuarkDetailAty.this.page is the loaded-page counter. refreshComplete runs on both
     * success and error so the pull header always stops.
     */
    private void loadTransactions(final int page, int pageSize, final String category, final boolean refresh) {
        transactionApi.getTransactions(page, category, pageSize).compose(this.<QuarkTransactionResponse>bindToLifecycle()).compose(RxSchedulers.<QuarkTransactionResponse>applySchedulers()).subscribe(new ZXSubscriber<QuarkTransactionResponse>(activityContext) {
            @Override
            public void onNext(QuarkTransactionResponse quarkTransactionResponse) {
                super.onNext(quarkTransactionResponse);

                // A load-more response that no longer matches the current list is dropped.
                if (!refresh && (page != QuarkDetailAty.this.page + 1 || !category.equals(QuarkDetailAty.this.category))) {
                    return;
                }
                refreshLayout.refreshComplete();
                if (quarkTransactionResponse.getResult() == 1) {  // success
                    totalPage = quarkTransactionResponse.totalPage;
                    List<QuarkTransaction> items = quarkTransactionResponse.user_quarks;
                    // With an empty page and nothing loaded yet (counter still 0), the empty view
                    // is shown and the adapter is given the empty list that buildItems returns for
                    // null or empty input; past the first page it only switches the footer to
                    // state 2.
                    if (items == null || items.size() <= 0) {
                        if (QuarkDetailAty.this.page == 0) {
                            stateView.show(R.drawable.icon_course_empty, "暂无明细");
                            adapter.setState(0);
                            adapter.setItems(QuarkDetailAty.this.buildItems(quarkTransactionResponse.user_quarks, page, pageSize));
                        } else {
                            adapter.setState(2);
                        }
                    } else {
                        stateView.hide();
                        // The counter is advanced before the totalPage check below. Example: with
                        // totalPage 3, the third successful load sets page to 3, and 3 >= 3 sets
                        // state 2.
                        QuarkDetailAty.this.page++;
                        // A refresh replaces the whole list, and load-more stays off when the
                        // server reports totalPage 0.
                        if (refresh) {
                            adapter.setItems(QuarkDetailAty.this.buildItems(quarkTransactionResponse.user_quarks, page, pageSize));
                            adapter.setState(0);
                            if (totalPage == 0) {
                                adapter.setLoadMoreEnabled(false);
                            } else {
                                adapter.setLoadMoreEnabled(true);
                            }
                        } else {
                            // Load-more appends instead of replacing, so rows already shown keep
                            // their positions.
                            adapter.addItems(QuarkDetailAty.this.buildItems(quarkTransactionResponse.user_quarks, page, pageSize));
                            if (QuarkDetailAty.this.page >= totalPage) {
                                adapter.setState(2);
                            } else {
                                adapter.setState(0);
                            }
                        }
                    }
                }


            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                refreshLayout.refreshComplete();
            }
        });
    }

    private void initViews() {
        stateView = new EmptyView(findViewById(R.id.stateview));
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_title_icon).setOnClickListener(this);
        titleView.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new QuarkDetailAdapter(recyclerView);
        adapter.setLoadMoreListener(loadMoreListener);
        adapter.setLoadMoreEnabled(false);
        adapter.setListener(itemClickListener);

        recyclerView.setAdapter(adapter);

        loadingDialog = new ZXProgressDialog(this);

        // refreshLayout is assigned inside the setup call, so the field is set before
        // setPtrHandler uses it.
        PtrHelper.setup(refreshLayout = (PtrFrameLayout) findViewById(R.id.refreshLayout));
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the counter makes the response take the first-page path and request
                // page 1.
                page = 0;
                loadTransactions(page + 1, pageSize, category, true);
            }
        });

        // Starts the first load after 150 ms through autoRefresh, so it runs the same
        // onRefreshBegin path as a manual pull.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    private LoadMoreAdapter.LoadMoreListener loadMoreListener = new LoadMoreAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Requests the page after the last loaded one with refresh=false, so the result is
            // appended.
            loadTransactions(page + 1, pageSize, category, false);
        }
    };

    private QuarkDetailAdapter.ItemPayListener itemClickListener = new QuarkDetailAdapter.ItemPayListener() {
        @Override
        public void onPayClick(View view, int position, QuarkDetailAdapter.ItemDetail item) {
            // Remembered so the row can be re-checked when the payment screen returns a result.
            selectedPosition = position;

            final PayDialog dialog = new PayDialog();
            Bundle args = new Bundle();
            dialog.putInfo(args, "还需支付￥" + item.transaction.getPrice());
            dialog.putButtonNames(args, "支付", "取消");
            dialog.showDialog(getSupportFragmentManager());
            dialog.setListener(new PayDialog.PayCallback() {
                @Override
                public void onPay(View v, int way) {
                    dialog.dismiss();

                    String channel;
                    // Way codes 1 and 2 are app payments, and 3 and 4 are the QR variants. Any
                    // other code yields an empty channel, which is still sent to createCharge.
                    switch (way) {
                        case 1:
                            channel = "wx";
                            break;

                        case 2:
                            channel = "alipay";
                            break;

                        case 4:
                            channel = "wx_pub_qr";
                            break;

                        case 3:
                            channel = "alipay_qr";
                            break;

                        default:
                            channel = "";
                            break;
                    }
                    createCharge(channel, item.transaction.getOrder_no());
                }

                @Override
                public void onCancel(View v) {
                    dialog.dismiss();
                }
            });
        }
    };

    public String category = "";

    /**
     * typeCode receives the requested page number and groupCode the page size, whatever the
     * parameter names say; queryPaymentResult later replays those two values to fetch the same
     * page again, and sortKey holds the transaction id used to find the row in it. A null list
     * gives an empty result.
     */
    private List<QuarkDetailAdapter.ItemDetail> buildItems(List<QuarkTransaction> datas, int year, int month) {
        List<QuarkDetailAdapter.ItemDetail> items = new ArrayList<>();
        if (datas != null) {
            for (QuarkTransaction data : datas) {
                QuarkDetailAdapter.ItemDetail item = new QuarkDetailAdapter.ItemDetail();
                item.typeCode = year;
                item.groupCode = month;
                item.sortKey = data.getId();
                item.transaction = data;

                items.add(item);
            }
        }
        return items;
    }

    private void createCharge(final String channel, final String orderNumber) {
        // On success the QR channels pass that channel's credential string, creation time and
        // amount to OtherPayActivity with request code 101, alipay_qr with true and wx_pub_qr with
        // false; every other channel goes to Pingpp.createPayment with the raw charge JSON. Both
        // routes report back through onActivityResult.
        chargeApi.charge(channel, orderNumber, "0")
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>(activityContext) {
                    @Override
                    public void onNext(ChargeResponse response) {
                        super.onNext(response);

                        if (response.getResult() == 1) {
                            if ("alipay_qr".equals(channel)) {
                                OtherPayActivity.start(QuarkDetailAty.this, OtherPayActivity.TransferData.create(orderNumber, response.getCharge().getCredential().alipay_qr,
                                        true, response.getCharge().getCreated(), response.getCharge().getAmount()), 101);
                            } else if ("wx_pub_qr".equals(channel)) {
                                OtherPayActivity.start(QuarkDetailAty.this, OtherPayActivity.TransferData.create(orderNumber, response.getCharge().getCredential().wx_pub_qr,
                                        false, response.getCharge().getCreated(), response.getCharge().getAmount()), 101);
                            } else {
                                Pingpp.createPayment(QuarkDetailAty.this, response.getChargeJson());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // PayErrorChecker gets the first chance at the error; the base error
                        // handling runs only when it returns false.
                        if (!PayErrorChecker.handleWxUnsupported(e, channel)) {
                            super.onError(e);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-null result equal to "success" triggers the follow-up check; any other
        // outcome leaves the list unchanged.
        String result = PayResultParser.parseResult(requestCode, resultCode, data);
        if (result != null && result.equals("success")) {
            if (selectedPosition != -1) {
                queryPaymentResult(adapter.getDetail(selectedPosition), selectedPosition);
            }
        }
    }

    // Reloads the item's page until the paid transaction is reported as finished
    private void queryPaymentResult(final QuarkDetailAdapter.ItemDetail itemDetail, final int position) {
        if (itemDetail == null)
            return;
        // Captured as a final local so the inner callback can match rows by transaction id.
        final int id = itemDetail.sortKey;
        loadingDialog.show();
        // Re-requests the page the row came from. Example: a row built from page 2 with size 10
        // requests page 2 with size 10 in the current category.
        transactionApi.getTransactions(itemDetail.typeCode, this.category, itemDetail.groupCode)
                .flatMap(new Func1<QuarkTransactionResponse, Observable<QuarkTransaction>>() {
                    @Override
                    public Observable<QuarkTransaction> call(final QuarkTransactionResponse response) {
                        // A fresh Observable per response lets each attempt emit either the
                        // finished transaction or a RetryException. retryWhen then resubscribes
                        // the whole chain from getTransactions, so each retry fetches the page
                        // again.
                        return Observable.create(new Observable.OnSubscribe<QuarkTransaction>() {
                            @Override
                            public void call(Subscriber<? super QuarkTransaction> subscriber) {
                                new ApiResponseHandler<>().handleResult(response);
                                QuarkTransaction target = null;
                                if (response.getResult() == 1) {
                                    List<QuarkTransaction> items = response.user_quarks;
                                    if (items != null) {
                                        for (QuarkTransaction item : items) {
                                            // A row with the matching id that is not yet "finish"
                                            // is passed over, so only a finished transaction ends
                                            // the polling.
                                            if (item.getId() == id) {
                                                if ("finish".equals(item.getState())) {
                                                    target = item;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                if (target != null) {
                                    subscriber.onNext(target);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new RetryException("The quark is not update yet."));
                                }
                            }
                        });
                    }
                })
                .retryWhen(new RetryPolicy(3, 1000))
                .compose(this.<QuarkTransaction>bindToLifecycle())
                .compose(RxSchedulers.<QuarkTransaction>applySchedulers())
                .subscribe(new Subscriber<QuarkTransaction>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();

                        // A RetryException that reaches this point means the row never showed as
                        // finished and is reported as a payment failure; other errors go to the
                        // shared handler.
                        if (e instanceof RetryException) {
                            App.getInstance().showToast("支付失败，请稍后再试");
                        } else {
                            new ApiResponseHandler<>().handleError(e);
                        }
                    }

                    @Override
                    public void onNext(QuarkTransaction item) {
                        loadingDialog.dismiss();

                        // Replaces only the row at the remembered position with the finished
                        // transaction.
                        adapter.updateTransaction(item, position);
                    }
                });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_title:
            // The title and its icon both open the category filter popup, which starts from the
            // current category.
            case R.id.tv_title_icon:
                final QuarkFilterPopup filter = new QuarkFilterPopup(activityContext, category);
                filter.setListener(new QuarkFilterPopup.OnFilterSelectedListener() {
                    @Override
                    public void onFilterSelected(QuarkFilterPopup.FilterItem item) {
                        category = item.value;
                        // Storing the category before autoRefresh makes the reload, through
                        // onRefreshBegin, use the new filter from page 1. The title returns to the
                        // default text when the value is empty and otherwise shows the item's
                        // label.
                        refreshLayout.autoRefresh();
                        titleView.setText(category.equals("") ? "明细" : item.label);
                    }
                });
                // The popup gets an offset of 0 and a height of 70% of the screen.
                PopupUtil.showPopup(filter, v, 0, DensityUtil.screenHeightRatio(activityContext, 0.7f));
                break;
        }
        // Runs after the switch, so every click is tracked, including ids no case handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
