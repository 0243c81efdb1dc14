/*
 * Shows the refund breakdown for a sub-order and sends the refund request when the user confirms.
 * startRefund passes the sub-order, refund amounts and refund type as extras. onCreate reads them,
 * builds the views, fills the subject list for live refunds and the amount lines, then registers
 * with OrderStatusManager as an observer. On an accepted refundOrder response the screen shows a
 * progress dialog, asks OrderStatusManager to refetch the order status, and opens a success or
 * notice dialog whose button closes the screen and sends a local broadcast. The observer is
 * removed again in onDestroy.
 */
package com.welriza.app.activity.payment.order.refund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.welriza.app.activity.payment.order.observer.OrderObserver;
import com.welriza.app.activity.payment.order.observer.OrderSnapshot;
import com.welriza.app.activity.payment.order.observer.OrderStatusManager;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.bean.order.OrderRefundAmountResponse;
import com.welriza.app.bean.order.OrderRefundResponse;
import com.welriza.app.bean.order.RefundType;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.widget.ClickLoadingLayout;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.ZXProgressDialog;

import java.util.ArrayList;
import java.util.List;

import api.ChargeApi;

public class OrderRefundAty extends BaseActivity implements OrderObserver<OrderSnapshot> {

    /**
     * Created once per activity instance and reused for every confirm tap.
     */
    private ChargeApi refundApi = ApiClient.getApiRetrofit().create(ChargeApi.class);
    private ZXProgressDialog progressDialog;

    public TitleBar titleBar;

    public TextView tvSubject;
    public TextView tvTotal;
    public TextView tvChargedCash;
    public TextView tvChargedQuark;
    public TextView tvServiceCharge;
    public TextView tvRefund;
    public TextView tvRefundCash;
    public TextView tvRefundQuark;
    public TextView tvRefundRules;

    public TextView btnConfirm;
    public TextView btnCancel;

    public ClickLoadingLayout confirmLoadingLayout;

    public TextView tvServiceChargeExplain;

    private OrderItemAdapter adapter;
    private RecyclerView recyclerView;

    private Order3.SubOrder subOrder;
    private RefundType refundType;
    /**
     * Prefixed to every formatted amount except the live-course explanation line, which writes its
     * own symbol text.
     */
    private static final String CURRENCY_SYMBOL = "￥";

    private OrderRefundAmountResponse refundAmountResponse;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        // refundType must already be set here because the title comes from it, which is why
        // onCreate reads the extras before calling initViews.
        titleBar.setTitle(refundType.getName());
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        tvSubject = (TextView) findViewById(R.id.tv_name);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvChargedCash = (TextView) findViewById(R.id.tv_charged_cash);
        tvChargedQuark = (TextView) findViewById(R.id.tv_charged_quark);
        tvServiceCharge = (TextView) findViewById(R.id.tv_service_charge);
        tvRefund = (TextView) findViewById(R.id.tv_refund);
        tvRefundCash = (TextView) findViewById(R.id.tv_refund_cash);
        tvRefundQuark = (TextView) findViewById(R.id.tv_refund_quark);
        tvRefundRules = (TextView) findViewById(R.id.tv_refund_rules);

        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        confirmLoadingLayout = (ClickLoadingLayout) findViewById(R.id.confirm_loadinglayout);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when FastClickUtil.isFastClick reports a fast click, so rapid
                // repeated taps do not each call requestRefund.
                if (FastClickUtil.isFastClick()) return;
                requestRefund(subOrder.order_no);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvServiceChargeExplain = (TextView) findViewById(R.id.tv_service_charge_explain);
        // Hidden by default; only bindRefundInfo for REFUND_LIVE makes it visible.
        tvServiceChargeExplain.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new OrderItemAdapter();
        recyclerView.setAdapter(adapter);
        // Also hidden by default; onCreate shows it only for REFUND_LIVE.
        recyclerView.setVisibility(View.GONE);

        progressDialog = new ZXProgressDialog(this);

    }

    private void requestRefund(String orderNo) {

        // The loading indicator replaces the button label while the request runs. onNext and
        // onError both restore "确认退款", so any new exit path must do the same or the button stays
        // blank.
        confirmLoadingLayout.showLoading();
        btnConfirm.setText("");

        refundApi.refundOrder(orderNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderRefundResponse>(activityContext) {
                    @Override
                    public void onNext(OrderRefundResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            // This dialog is closed by any of the three status callbacks below, or
                            // by onOrderChanged when an observed event arrives first.
                            progressDialog.show();

                            // The status refetch runs alongside the result dialog rather than
                            // before it; the dialog below opens at once without waiting for these
                            // callbacks.
                            OrderStatusManager.getInstance().fetchOrderStatus(OrderRefundAty.this, subOrder.order_no, new OrderStatusManager.OrderCallback() {
                                @Override
                                public void onUnpaid(String orderNo) {
                                    progressDialog.dismiss();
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

                            // Within an accepted response, isSucceed chooses between the
                            // finished-refund dialog and the explanatory notice. Both dialogs
                            // finish the screen and broadcast when their button is pressed.
                            if (response.isSucceed()) {
                                showSuccessDialog();
                            } else {
                                showNoticeDialog();
                            }
                        } else if (response.getCode() == 20100) {
                            showFailedDialog();
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                App.getInstance().showToast(response.getMsg());
                            } else {
                                App.getInstance().showToast("未知错误");
                            }
                        }

                        confirmLoadingLayout.hideLoading();
                        btnConfirm.setText("确认退款");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        confirmLoadingLayout.hideLoading();
                        btnConfirm.setText("确认退款");
                    }
                });
    }

    private void showFailedDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityContext)
                .title("退款失败");
        // The message body depends on the refund type: live refunds have their own failure text,
        // and all other types share one.
        if (refundType == RefundType.REFUND_LIVE) {
            builder.content(R.string.refund_fail_live);
        } else {
            builder.content(R.string.refund_fail_other);
        }
        builder.positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only closes the dialog; the screen stays open so the user can try again
                        // or cancel.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showSuccessDialog() {
        new MaterialDialog.Builder(activityContext)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .title("退款成功")
                .content(R.string.refund_success_tip1)
                .positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Finishes before broadcasting. The broadcast goes through
                        // LocalBroadcastManager, so only receivers in this app process registered
                        // for this action receive it.
                        finish();

                        // 发送退款成功通知
                        Intent broadIntent = new Intent("com.welriza.app.orderdetail.paysuccess");
                        broadIntent.putExtra("order_no", "");
                        LocalBroadcastManager.getInstance(OrderRefundAty.this).sendBroadcast(broadIntent);
                    }
                })
                .show();
    }

    private void showNoticeDialog() {
        new MaterialDialog.Builder(activityContext)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .title("退款说明")
                .content(R.string.refund_success_tip2)
                .positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Same close-and-broadcast sequence as the success dialog, so receivers of
                        // this action react the same way whether the refund finished or only the
                        // notice was shown.
                        finish();

                        // 发送退款成功通知
                        Intent intent = new Intent("com.welriza.app.orderdetail.paysuccess");
                        intent.putExtra("order_no", "");
                        LocalBroadcastManager.getInstance(OrderRefundAty.this).sendBroadcast(intent);
                    }
                })
                .show();
    }

    public static void startRefund(Context context, Order3.SubOrder order,
                                   OrderRefundAmountResponse refundInfo, RefundType type) {
        Intent intent = new Intent(context, OrderRefundAty.class);
        intent.putExtra("order", order);
        intent.putExtra("refundInfo", refundInfo);
        intent.putExtra("refundType", type);
        // Uses plain startActivity, so unlike InputExpressNoAty no result comes back to the
        // caller.
        context.startActivity(intent);
    }

    public static void startForOrder(Context context, Order3 order) {
        Intent intent = new Intent(context, OrderRefundAty.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    private void bindSubjects(List<Order3.Various> various) {
        List<SubjectItem> subjects = new ArrayList<>();

        // Current time in seconds, compared below against begin_at minus a threshold that is also
        // in seconds.
        long currentTime = System.currentTimeMillis() / 1000;

        for (int i = 0; i < various.size(); i++) {
            Order3.Various v = various.get(i);
            SubjectItem item = new SubjectItem();
            item.subject = v.subject;
            item.state = 0;

            // 开课前 30 分钟起即视为已开始
            final long threshold = 30 * 60;

            // Worked example: begin_at 10000 and now 8300 give 10000 - 1800 = 8200 <= 8300, so the
            // subject is marked state 1.
            if (v.begin_at - threshold <= currentTime) item.state = 1;

            subjects.add(item);
        }

        adapter.setItems(subjects);
    }

    private void bindRefundInfo(OrderRefundAmountResponse refundInfo) {

        // Quark counts are multiplied by 100 before being added to cash. For example, charged_cash
        // 5000 and charged_quark 10 give 5000 + 1000 = 6000 before formatting.
        int totalChared = refundInfo.getCharged_cash() + refundInfo.getCharged_quark() * 100;

        // 支付信息：共用
        tvTotal.setText(CURRENCY_SYMBOL + PriceFormatter.format(totalChared));

        // ZhixinCoin products label this line as coin payment; the amount is the same charged_cash
        // value either way.
        if (subOrder.getProductType() == Order3.ProductType.ZhixinCoin) {
            tvChargedCash.setText("手性币付款：" + CURRENCY_SYMBOL + PriceFormatter.format(refundInfo.getCharged_cash()));
        } else {
            tvChargedCash.setText("现金付款：" + CURRENCY_SYMBOL + PriceFormatter.format(refundInfo.getCharged_cash()));
        }

        // Written only when quarks were used; otherwise the view keeps whatever text the layout
        // gave it.
        if (refundInfo.getCharged_quark() > 0) {
            tvChargedQuark.setText("夸克抵扣：" + refundInfo.getCharged_quark());
        }

        // Same conversion as the total: refund_cash 3000 and refund_quark 5 give 3000 + 500 =
        // 3500.
        int refundAmount = refundInfo.getRefund_cash() + refundInfo.getRefund_quark() * 100;
        // 退款信息：共用
        tvRefund.setText(CURRENCY_SYMBOL + PriceFormatter.format(refundAmount));
        if (subOrder.getProductType() == Order3.ProductType.ZhixinCoin) {
            tvRefundCash.setText("退还手性币：" + CURRENCY_SYMBOL + PriceFormatter.format(refundInfo.getRefund_cash()));
        } else {
            tvRefundCash.setText("退还金额：" + CURRENCY_SYMBOL + PriceFormatter.format(refundInfo.getRefund_cash()));
        }

        if (refundInfo.getRefund_quark() > 0) {
            tvRefundQuark.setText("退还夸克：" + refundInfo.getRefund_quark());
        }

        String serviceCharge;
        if (refundType == RefundType.REFUND_LIVE) {
            // For live refunds the fee shown is the amount kept, total minus refund, floored at
            // zero; with the numbers above, 6000 - 3500 = 2500. Other types show the server's
            // service_charge instead.
            int live = totalChared - refundAmount;
            if (live < 0) live = 0;
            serviceCharge = PriceFormatter.format(live);

            tvServiceChargeExplain.setVisibility(View.VISIBLE);
            tvServiceChargeExplain.setText("已开始和已结束的课程费用：¥ " + serviceCharge);
        } else {
            serviceCharge = PriceFormatter.format(refundInfo.getService_charge());
        }
        // 服务费
        tvServiceCharge.setText(CURRENCY_SYMBOL + serviceCharge);

        String refundRules = "";
        // The formatted fee is inserted into the camp, experiment and shisufei rule strings. The
        // live rules take no argument, and any other type leaves the rules text empty.
        switch (refundType) {
            case REFUND_LIVE:
                refundRules = this.getResources().getString(R.string.refund_rules_liveclass);
                break;
            case REFUND_CAMP:
                refundRules = this.getResources().getString(R.string.refund_rules_camp, serviceCharge);
                break;
            case REFUND_EXP:
                refundRules = this.getResources().getString(R.string.refund_rules_experiment, serviceCharge);
                break;
            case REFUND_SHISU:
                refundRules = this.getResources().getString(R.string.refund_rules_shisufei, serviceCharge);
                break;
            default:
                break;
        }

        // 退款规则提示
        tvRefundRules.setText(refundRules);
    }

    @Override
    public void onOrderChanged(OrderSnapshot snapshot) {
        // The snapshot is not inspected: any event from OrderStatusManager closes the progress
        // dialog opened after an accepted refund.
        progressDialog.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Object orderExtra = getIntent().getSerializableExtra("order");
        subOrder = orderExtra instanceof Order3.SubOrder ? (Order3.SubOrder) orderExtra : null;
        refundType = (RefundType) getIntent().getSerializableExtra("refundType");
        refundAmountResponse = (OrderRefundAmountResponse) getIntent().getSerializableExtra("refundInfo");

        // Closes without setting a layout when the refund amounts are missing, or when neither the
        // order nor the type was passed.
        if ((subOrder == null && refundType == null) || refundAmountResponse == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_order_refund);

        initViews();

        // Only live refunds show the per-subject list; both branches set the subject title.
        if (refundType == RefundType.REFUND_LIVE) {
            tvSubject.setText(subOrder.subject);
            recyclerView.setVisibility(View.VISIBLE);
            bindSubjects(subOrder.various);
        } else {
            tvSubject.setText(subOrder.subject);
        }
        bindRefundInfo(refundAmountResponse);

        // Registered after initViews because onOrderChanged uses progressDialog, which initViews
        // creates; onDestroy removes this registration.
        OrderStatusManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OrderStatusManager.getInstance().removeObserver(this);
    }

    public class SubjectItem {
        public String subject;
        // 0: 未开始
        // 1: 已开始
        public int state;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView stateText;

        public ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.text1);
            stateText = (TextView) view.findViewById(R.id.tv_state);
        }
    }

    public static class OrderItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<SubjectItem> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.title.setText(items.get(position).subject);

            int state = items.get(position).state;
            String stateStr;
            // Any nonzero state displays as started. The title and the state text always get the
            // same colour, because both colours are chosen by the same state test.
            stateStr = state == 0 ? "未开始" : "已开始";
            holder.stateText.setText(stateStr);
            holder.title.setTextColor(state == 0 ? 0xFF5A5A5A : 0xFF979DAC);
            holder.stateText.setTextColor(state != 0 ? 0xFF979DAC : 0xFF5A5A5A);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_product,
                    parent, false);
            return new ItemViewHolder(view);
        }

        public void setItems(List<SubjectItem> items) {
            // Keeps the caller's list itself rather than a copy and redraws every row;
            // bindSubjects passes a newly built list on each call.
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
