/*
 * Shows the confirmation screen for a placed order using an OrderInfo passed as a serializable
 * intent extra. onCreate reads the extra and finishes at once if it is missing; otherwise bindInfo
 * fills the title, line items, prices and QQ group entry, and a tracking event is sent. start and
 * createIntent are the entry points and add CLEAR_TOP and SINGLE_TOP, so an existing instance in
 * the task is brought forward instead of a new one being stacked; onNewIntent then binds the new
 * order.
 */
package com.welriza.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.payment.LiveQRInfoAty;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 报名大课订单成功页
 */
@Deprecated
public class OrderSuccessAty extends BaseActivity {

    /**
     * These views are injected by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.tv_title)
    public TextView titleTv;
    @BindView(R.id.tv_real_money)
    public TextView realMoneyTv;
    @BindView(R.id.tv_total)
    public TextView totalTv;
    @BindView(R.id.items_container)
    public LinearLayout itemsContainer;
    @BindView(R.id.qq_qr_divider)
    public View qqQrDivider;
    @BindView(R.id.tv_qq_qr)
    public TextView qqQrTv;

    /**
     * Kept after onCreate so that the QQ click handler can read the group number and QR.
     */
    public OrderInfo orderInfo;

    /**
     * The QQ entry and its divider show only when both the group number and the QR are non-empty.
     * Old rows are removed first, so binding again does not duplicate them. Each itemStrs entry
     * inflates one row with index 0 on the left and index 1 on the right, so itemStrs must be
     * non-null and each array needs at least two elements.
     */
    private void bindInfo(OrderInfo info) {
        titleTv.setText(info.title);

        // qq群入口
        if (TextUtils.isEmpty(info.qqGroupNum) || TextUtils.isEmpty(info.qqGroupQR)) {
            qqQrTv.setVisibility(View.GONE);
            qqQrDivider.setVisibility(View.GONE);
        } else {
            qqQrTv.setVisibility(View.VISIBLE);
            qqQrDivider.setVisibility(View.VISIBLE);
        }

        itemsContainer.removeAllViews();
        for (String[] con : info.itemStrs) {
            View application = LayoutInflater.from(activityContext).inflate(R.layout.layout_order_detail_item, null);
            TextView left = (TextView) application.findViewById(R.id.tv_left);
            TextView right = (TextView) application.findViewById(R.id.tv_right);
            left.setText(con[0]);
            right.setText(con[1]);
            itemsContainer.addView(application);
        }

        totalTv.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(info.totalPrice));
        realMoneyTv.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(info.realMoney));
    }

    /**
     * The info travels as the "info" extra, which onCreate reads back under the same key.
     */
    public static Intent createIntent(Context context, OrderInfo info) {
        Intent intent = new Intent(context, OrderSuccessAty.class);
        intent.putExtra("info", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static void start(Context context, OrderInfo info) {
        Intent intent = createIntent(context, info);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        ButterKnife.bind(this);

        orderInfo = (OrderInfo) getIntent().getSerializableExtra("info");
        // A missing extra closes the screen before any binding or tracking.
        if (orderInfo == null) {
            finish();
            return;
        }

        bindInfo(orderInfo);

        // 神策
        HashMap<String, Object> eventAttrs = new HashMap<>();
        eventAttrs.put("学科", SubjectManager.getCurrentSubject().getName());
        eventAttrs.put("大课标题", orderInfo.title);
        eventAttrs.put("小课数量", orderInfo.subTotal);
        eventAttrs.put("订单价格", orderInfo.totalPrice);
        eventAttrs.put("实付金额", orderInfo.realMoney);
        SensorsTracker.INSTANCE.trackEventWithProps(this, "直播_报名成功页_进入", eventAttrs);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        OrderInfo info = (OrderInfo) intent.getSerializableExtra("info");
        if (info != null) {
            orderInfo = info;
            bindInfo(orderInfo);
        }
    }

    @OnClick(R.id.iv_back)
    public void backClick() {
        finish();
    }

    @OnClick(R.id.tv_qq_qr)
    public void qqQrClick() {
        LiveQRInfoAty.launch(this, orderInfo.qqGroupNum, orderInfo.qqGroupQR);
    }

    /**
     * Serializable so it can travel as an Intent extra; the itemStrs list passed in must therefore
     * be a serializable implementation. Prices are ints handed directly to
     * PriceFormatter.formatPrice.
     */
    public static class OrderInfo implements Serializable {
        public int totalPrice;
        public int subTotal;
        public int realMoney;
        public String title;
        public String qqGroupNum;
        public String qqGroupQR;
        public List<String[]> itemStrs;
    }
}
