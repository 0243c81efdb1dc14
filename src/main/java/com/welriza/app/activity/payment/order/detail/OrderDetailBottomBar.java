/*
 * Drives the bottom area of the order detail screen: setOrder stores an order and refreshButtons
 * uses its activity type, order state and product type to show either the payment panel or the
 * action-button row. In the payment panel, the method picker records a channel string, and the pay
 * button, through payStateCallback, calls requestCharge. requestCharge charges with that channel,
 * the order number and the quarkDeduction worked out in refreshButtons, then opens a QR payment
 * screen or hands the charge JSON to Pingpp. Clicks from see-live, class-card and the cancel views
 * go to onClick, which reads the current order, so setOrder has to run before the panels can be
 * used.
 */
package com.welriza.app.activity.payment.order.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.live.signup.LiveClassDetailAty;
import com.welriza.app.activity.payment.PayErrorChecker;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.activity.user.order.ClassPermitActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.charge.ChargeResponse;
import com.welriza.app.bean.order.Order;
import com.welriza.app.util.ClickListener;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SpannedHelper;
import com.welriza.app.widget.PaymentMethodView;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 用于显示支付面板的部分以及一些状态改变按钮，
 * 需要根据订单情况显示相应的状态面板，因此比较复杂
 * {@link #setOrder(Order)}
 */
@Deprecated
public class OrderDetailBottomBar implements View.OnClickListener {
    /**
     * Whole-quark deduction taken off the price. It is set only when refreshButtons handles an
     * Ordered order, by truncating order.getDec_quark() to int, and requestCharge sends it as a
     * string.
     */
    public int quarkDeduction;
    public OrderDetailAty activity;
    public Context context;
    public Order order;

    public PaymentPanel payPanel;
    public ActionButtons actionPanel;

    // 支付按钮的点击，以及支付请求中与结束后的按钮状态切换
    private ClickListener payStateCallback = new ClickListener() {
        @Override
        public void doClick(View v) {
            // Loading is cleared by requestCharge's callbacks through hideLoading: after a
            // 2-second delay on a response, at once on an error.
            requestCharge();
        }

        @Override
        public void showLoading() {
            payPanel.progressContainer.setVisibility(View.VISIBLE);
            // The text is cleared so the progress indicator shows in its place. hideLoading puts back
            // "支付".
            payPanel.payButton.setText("");
        }

        @Override
        public void hideLoading() {
            super.hideLoading();
            payPanel.progressContainer.setVisibility(View.GONE);
            payPanel.payButton.setText("支付");
        }
    };

    /**
     * Looks both panels up under R.id.detail_bottom of the activity, so the activity's layout must
     * already be inflated. The cancel text and action buttons are wired to this class's onClick,
     * and the pay button to payStateCallback.
     */
    public OrderDetailBottomBar(OrderDetailAty aty) {
        activity = aty;
        context = aty;

        View bottom = aty.findViewById(R.id.detail_bottom);
        payPanel = new PaymentPanel(bottom);
        actionPanel = new ActionButtons(bottom);

        payPanel.setCancelClickListener(this);
        actionPanel.setClickListener(this);
        // The refund button gets only the analytics listener, which records the click and starts
        // no refund action here.
        actionPanel.refundButton.setOnClickListener(trackingClickListener);
        payPanel.payButton.setOnClickListener(payStateCallback);
    }

    private View.OnClickListener trackingClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Sets which panels and buttons are visible for the current order. With no order it leaves
     * every view as it is.
     */
    private void refreshButtons() {
        if (order == null) {
            return;
        }

        // Orders with activity_type 1 and activity info hide both panels whatever their state is.
        if (order.activity_type == 1 && order.activity_info != null) {
            setViewVisibility(payPanel.container, View.GONE);
            setViewVisibility(actionPanel.layout, View.GONE);
        } else {
            switch (order.getOrderState()) {
                case Init:
                    setViewVisibility(payPanel.container, View.GONE);
                    setViewVisibility(actionPanel.layout, View.GONE);
                    break;
                case Ordered: {
                    setViewVisibility(payPanel.container, View.VISIBLE);
                    setViewVisibility(actionPanel.layout, View.GONE);

                    // Amount due is the price minus the whole-quark deduction, floored at zero.
                    // For example, price 99.0 and dec_quark 10.7 give quarkDeduction 10 and "还需支付"
                    // 89. A dec_quark of 120 shows 0.
                    float price = order.getPrice();
                    quarkDeduction = (int) order.getDec_quark();
                    price = price - quarkDeduction > 0 ? price - quarkDeduction : 0;
                    SpannedHelper helper = SpannedHelper.obtain().append("还需支付￥" + PriceFormatter.format(price));
                    payPanel.infoText.setText(helper.build());
                }
                break;
                case Payed:
                case ByRedeemCode: {
                    // Current time in seconds, the unit that deadline_at and begin_at are compared
                    // in below.
                    long now = System.currentTimeMillis() / 1000;
                    setViewVisibility(payPanel.container, View.GONE);
                    setViewVisibility(actionPanel.layout, View.VISIBLE);

                    // Product types not listed here leave the action buttons with whatever
                    // visibility an earlier refresh gave them.
                    switch (order.getProductType()) {
                        case OnlineClass:
                            setViewVisibility(actionPanel.classCardButton, View.VISIBLE);
                            // For online classes, refund is offered only while deadline_at is
                            // still strictly in the future.
                            if (order.getDeadline_at() <= now) {
                                setViewVisibility(actionPanel.refundButton, View.GONE);
                            } else {
                                setViewVisibility(actionPanel.refundButton, View.VISIBLE);
                            }
                            setViewVisibility(actionPanel.cancelButton, View.GONE);
                            setViewVisibility(actionPanel.seeLiveButton, View.GONE);
                            break;
                        case LiveClass:
                        case SubLiveClass:
                        case MixLive:
                            boolean canCancel = false;
                            boolean trueCancel = true;
                            // With sessions listed, refundability comes from the first session's
                            // can_refund. Refund also needs some session to start more than 1800 s
                            // after now. Example: now 1000 and begin_at 2900 gives 2900 − 1800 =
                            // 1100 > 1000, so the button shows if can_refund is 1. With no
                            // sessions, the button shows only when the order's begin_at is after
                            // now.
                            if (order.various != null && order.various.size() > 0) {
                                canCancel = order.various.get(0).can_refund == 1;

                                // 只要有一节课距开始还超过半小时，就可以退款
                                trueCancel = false;
                                for (Order.Variou various : order.various) {
                                    if (various.begin_at - 30 * 60 > now) {
                                        trueCancel = true;
                                        break;
                                    }
                                }
                            } else if (order.begin_at > now) {
                                trueCancel = true;
                                canCancel = true;
                            } else {
                                canCancel = true;
                                trueCancel = false;
                            }

                            if (trueCancel && canCancel) {
                                setViewVisibility(actionPanel.refundButton, View.VISIBLE);
                            } else {
                                setViewVisibility(actionPanel.refundButton, View.GONE);
                            }
                            setViewVisibility(actionPanel.seeLiveButton, View.VISIBLE);
                            setViewVisibility(actionPanel.classCardButton, View.GONE);
                            setViewVisibility(actionPanel.cancelButton, View.GONE);

                            break;
                    }
                }
                break;
                case Canceled:
                    setViewVisibility(payPanel.container, View.GONE);
                    setViewVisibility(actionPanel.layout, View.GONE);

                    break;
                case TimeOut:
                    setViewVisibility(payPanel.container, View.GONE);
                    setViewVisibility(actionPanel.layout, View.GONE);
                    break;
                case Refunded:
                    setViewVisibility(payPanel.container, View.GONE);
                    setViewVisibility(actionPanel.layout, View.GONE);
                    break;
                // A changed-class order shows the action row with only the class-card button.
                case ChangedClass:
                    setViewVisibility(payPanel.container, View.GONE);
                    setViewVisibility(actionPanel.layout, View.VISIBLE);
                    setViewVisibility(actionPanel.classCardButton, View.VISIBLE);
                    setViewVisibility(actionPanel.refundButton, View.GONE);
                    setViewVisibility(actionPanel.cancelButton, View.GONE);
                    setViewVisibility(actionPanel.seeLiveButton, View.GONE);
                    break;

            }
        }
    }

    private void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    private void requestCharge() {
        // selectedChannel is non-null when the user taps pay, because the pay button stays
        // disabled until a method is checked. bindToLifecycle ties the request to the activity's
        // lifecycle.
        activity.orderApi
                .charge(
                        payPanel.selectedChannel,
                        order.order_no,
                        "" + quarkDeduction
                )
                .compose(activity.<ChargeResponse>bindToLifecycle())
                .compose(RxSchedulers.<ChargeResponse>applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>(context) {
                    @Override
                    public void onNext(ChargeResponse response) {
                        super.onNext(response);

                        // Result 1 means the charge was created. The QR channels open
                        // OtherPayActivity with request code 101, passing the matching QR
                        // credential, true for Alipay or false for WeChat, and the charge's
                        // creation time and amount. Every other channel passes the raw charge JSON
                        // to the Pingpp SDK.
                        if (response.getResult() == 1) {
                            if ("alipay_qr".equals(payPanel.selectedChannel)) {
                                OtherPayActivity.start(activity, OtherPayActivity.TransferData.create(order.order_no, response.getCharge().getCredential().alipay_qr, true, response.getCharge().getCreated(), response.getCharge().getAmount()), 101);
                            } else if ("wx_pub_qr".equals(payPanel.selectedChannel)) {
                                OtherPayActivity.start(activity, OtherPayActivity.TransferData.create(order.order_no, response.getCharge().getCredential().wx_pub_qr, false, response.getCharge().getCreated(), response.getCharge().getAmount()), 101);
                            } else {
                                Pingpp.createPayment(activity, response.getChargeJson());
                            }
                        }

                        // The button is restored 2 seconds after any response, whether or not the
                        // result was 1.
                        payPanel.payButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (payStateCallback != null) payStateCallback.hideLoading();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // PayErrorChecker returns true when it has handled a WeChat-unsupported
                        // error, and then the subscriber's default error handling is skipped.
                        boolean out = PayErrorChecker.handleWxUnsupported(e, payPanel.selectedChannel);
                        if (!out) {
                            super.onError(e);
                        }
                        payStateCallback.hideLoading();
                    }
                });
    }

    /**
     * Replaces the order and redraws the panels. Call it again whenever the order's state changes
     * so the buttons match.
     */
    public void setOrder(Order order) {
        this.order = order;
        refreshButtons();
    }

    /**
     * Uses order without a null check, so it depends on setOrder having run. See-live opens the
     * class detail only for a non-empty class id, passing "0". The click is tracked for every
     * view.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_see_live:
                if (!TextUtils.isEmpty(order.getClassId())) {
                    LiveClassDetailAty.launch(context, order.getClassId(), "0");
                }
                break;
            case R.id.btn_ClassCard:
                ClassPermitActivity.startWithOrder(context, order);
                break;
            case R.id.tv_cancel:
                activity.showCancelDialog(order.order_no);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Views under R.id.layout_1 for choosing a payment method, showing the amount due and paying.
     */
    public class PaymentPanel {
        public View container;
        public PaymentMethodView paymentMethodView;
        public TextView infoText;
        public TextView payButton;
        public View progressContainer;
        public TextView cancelText;

        /**
         * Channel string sent to the charge API. It is null until a method is checked.
         */
        public String selectedChannel;

        public PaymentPanel(View parent) {
            this.container = parent.findViewById(R.id.layout_1);
            paymentMethodView = (PaymentMethodView) parent.findViewById(R.id.paymentMethodView);
            infoText = (TextView) parent.findViewById(R.id.tv_info);
            payButton = (TextView) parent.findViewById(R.id.tv_to_pay);
            progressContainer = parent.findViewById(R.id.progress_container);
            cancelText = (TextView) parent.findViewById(R.id.tv_cancel);

            // Keeps pay unusable until the picker reports a check, which also sets
            // selectedChannel.
            payButton.setEnabled(false);

            paymentMethodView.setCheckCallBack(new PaymentMethodView.OnCheckChangedListener() {
                @Override
                public void onCheckChanged(int id) {
                    payButton.setEnabled(true);
                    // Ids 1–4 map to "wx", "alipay", "alipay_qr" and "wx_pub_qr". Any other id
                    // still enables the button but keeps the previous channel, which may be null.
                    switch (id) {
                        case 1:
                            selectedChannel = "wx";
                            break;
                        case 2:
                            selectedChannel = "alipay";
                            break;
                        case 3:
                            selectedChannel = "alipay_qr";
                            break;
                        case 4:
                            selectedChannel = "wx_pub_qr";
                            break;
                    }
                }
            });
        }

        public void setCancelClickListener(View.OnClickListener listener) {
            cancelText.setOnClickListener(listener);
        }
    }

    /**
     * Views under R.id.layout_2 shown after payment: see-live, class card, refund and cancel.
     */
    public class ActionButtons {
        public View layout;
        public TextView seeLiveButton;
        public TextView classCardButton;
        public TextView refundButton; // 退款
        public TextView cancelButton; // 取消

        public ActionButtons(View parent) {
            layout = parent.findViewById(R.id.layout_2);
            seeLiveButton = (TextView) parent.findViewById(R.id.btn_see_live);
            classCardButton = (TextView) parent.findViewById(R.id.btn_ClassCard);
            refundButton = (TextView) parent.findViewById(R.id.btn_refund);
            cancelButton = (TextView) parent.findViewById(R.id.btn_cancel);
        }

        /**
         * The refund button is left out here. The outer constructor gives it only the tracking
         * listener.
         */
        public void setClickListener(View.OnClickListener listener) {
            seeLiveButton.setOnClickListener(listener);
            classCardButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
        }
    }

}
