/*
 * Lets the user choose one of four payment methods for an order that already exists, shows the
 * order breakdown, and runs the charge. onCreate reads the order data from the "extra" bundle and
 * builds the detail table. The method picker enables the button and sets both payType and the
 * button tag. Pressing the button sends an analytics event and requests a charge, which then goes
 * either to the Pingpp SDK or to OtherPayActivity with a QR credential. Results come back through
 * onActivityResult; once payment is confirmed, checkOrderPaid hands the order summary to
 * SuccessPopup.
 */
package com.welriza.app.activity.payment.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.payment.PayErrorChecker;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.order.detail.OrderDetailViewBuilder;
import com.welriza.app.activity.payment.order.observer.OrderObserver;
import com.welriza.app.activity.payment.order.observer.OrderSnapshot;
import com.welriza.app.activity.payment.order.observer.OrderStatusManager;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.charge.ChargeResponse;
import com.welriza.app.bean.order.Order;
import com.welriza.app.bean.order.OrderListResponse;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.ClickListener;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpannedHelper;
import com.welriza.app.widget.PaymentMethodView;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;

import api.ChargeApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class ChoosePaymentsAty extends BaseActivity implements OrderObserver<OrderSnapshot> {

    public static final int LIMIT_X = 899;
    public static final int LIMIT_Y = 491;
    public static final int LIMIT_Z = 167;

    @BindView(R.id.content)
    public LinearLayout contentView;
    @BindView(R.id.titleBar)
    public TitleBar titleBar;
    @BindView(R.id.btn_confirm)
    public Button confirmBtn;
    @BindView(R.id.tv_info)
    public TextView bottomTv;
    @BindView(R.id.paymentMethodView)
    public PaymentMethodView paymentMethodView;
    @BindView(R.id.progress_container)
    public View progressContainer;

    /**
     * subjects and prices are parallel arrays taken from the extras. checkOrderPaid reads
     * prices[i] for every subjects[i], so prices must be at least as long as subjects.
     */
    public String[] subjects;
    public int[] prices;
    public String className;
    public int totalPrice;
    public String classId;
    public String orderNo;
    public int needPayPrice;
    public int whereFrom;
    /**
     * bindOrderDetails divides totalPrice by this count to get the per-row price.
     */
    private int subclassCount;
    private boolean groupPay;
    public ChargeApi orderApi = ApiClient.getApiRetrofit().create(ChargeApi.class);

    /**
     * Holds the API code of the chosen method, and stays null until a method is checked.
     */
    public String payType;

    private OrderDetailViewBuilder detailTable;
    private ZXProgressDialog progressDialog;
    /**
     * This is created at the end of bindOrderDetails, so checkOrderPaid depends on onCreate having
     * got that far.
     */
    private SuccessPopup resultObserver;

    /**
     * The bundle must hold the keys onCreate reads, such as "order_no" and "subclass_subjects".
     * Without "extra" the screen closes right away.
     */
    public static void start(Context context, Bundle extra) {
        Intent intent = new Intent(context, ChoosePaymentsAty.class);
        intent.putExtra("extra", extra);
        context.startActivity(intent);
    }


    /**
     * When pressed, the button shows a progress indicator instead of its label. Every path after a
     * click must call hideLoading to put "现在付款" back and hide the indicator; otherwise the button
     * stays blank.
     */
    private ClickListener confirmClickListener = new ClickListener() {
        @Override
        public void doClick(View view) {
            submitPayment();
        }

        @Override
        public void showLoading() {
            progressContainer.setVisibility(View.VISIBLE);
            confirmBtn.setText("");
        }

        @Override
        public void hideLoading() {
            super.hideLoading();
            progressContainer.setVisibility(View.GONE);
            confirmBtn.setText("现在付款");
        }
    };

    private void submitPayment() {
        // Without an order number no request is made, so the loading state has to be ended here.
        if (TextUtils.isEmpty(orderNo)) {
            App.getInstance().showToast("无订单号");
            confirmClickListener.hideLoading();
            return;
        }
        //埋点上报
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("学科", SubjectManager.getCurrentSubject().getName());
        // Maps the API method code to the label sent to analytics; an unknown code is sent as an
        // empty name.
        String payTypeName = "";
        if ("alipay".equals(payType)) {
            payTypeName = "支付宝";
        } else if ("alipay_qr".equals(payType)) {
            payTypeName = "支付宝代付";
        } else if ("wx".equals(payType)) {
            payTypeName = "微信";
        } else if ("wx_pub_qr".equals(payType)) {
            payTypeName = "微信代付";
        }
        paramsMap.put("支付方式", payTypeName);
        paramsMap.put("订单金额", PriceFormatter.format(needPayPrice));
        paramsMap.put("大课名称", className);
        paramsMap.put("小课数量", subjects.length);
        SensorsTracker.INSTANCE.trackEventWithProps(ChoosePaymentsAty.this, "直播课购买_选择支付方式_现在付款_点击", paramsMap);
        // No QR image is sent from this screen, so the third argument is always null here.
        createCharge(payType, orderNo, null);
    }

    /**
     * The payType parameter hides the field and is captured for onError, so that error path uses
     * the method this request was made with.
     */
    private void createCharge(final String payType, final String orderNo, String payQrImage) {
        orderApi.charge(payType, orderNo, payQrImage)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>(activityContext) {
                    @Override
                    public void onNext(ChargeResponse chargeResponse) {
                        super.onNext(chargeResponse);
                        try {
                            if (chargeResponse.getCode() == 1) {
                                String chargeStr = chargeResponse.getChargeJson();
                                // The tag holds the picker's "which" value from onCheckChanged.
                                // The button is disabled until a method is checked, so the tag is
                                // already set. For example, choosing option 3 takes the alipay_qr
                                // branch.
                                int type = (Integer) confirmBtn.getTag();
                                if (type == 3) {
                                    String payUrl = chargeResponse.getCharge().getCredential().alipay_qr;
                                    // Request code 101 brings the result back to onActivityResult.
                                    // The true flag goes with the Alipay credential here, and
                                    // false with the WeChat branch below.
                                    OtherPayActivity.start(ChoosePaymentsAty.this, OtherPayActivity.TransferData.create(orderNo, payUrl, true, chargeResponse.getCharge().getCreated(), chargeResponse.getCharge().getAmount()), 101);
                                } else if (type == 4) {
                                    String payUrl = chargeResponse.getCharge().getCredential().wx_pub_qr;
                                    OtherPayActivity.start(ChoosePaymentsAty.this, OtherPayActivity.TransferData.create(orderNo, payUrl, false, chargeResponse.getCharge().getCreated(), chargeResponse.getCharge().getAmount()), 101);
                                } else {
                                    // Options 1 and 2 pass the raw charge JSON to Pingpp, which
                                    // answers through onActivityResult with
                                    // Pingpp.REQUEST_CODE_PAYMENT.
                                    Pingpp.createPayment(ChoosePaymentsAty.this, chargeStr);
                                }
                                // The loading state ends two seconds after the payment screen is
                                // launched, not when that screen returns.
                                confirmBtn.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (confirmClickListener != null) {
                                            confirmClickListener.hideLoading();
                                        }
                                    }
                                }, 2000);
                            } else if (chargeResponse.getCode() == 1000) {
                                checkOrderPaid();
                                confirmBtn.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (confirmClickListener != null) {
                                            confirmClickListener.hideLoading();
                                        }
                                    }
                                }, 1000);
                            } else {
                                // For any other code, the server message is shown if there is one,
                                // and the loading state ends at once.
                                if (!TextUtils.isEmpty(chargeResponse.getMsg())) {
                                    App.getInstance().showToast(chargeResponse.getMsg());
                                }
                                confirmClickListener.hideLoading();
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response or launching payment shows
                            // "支付失败" and ends the loading state.
                            e.printStackTrace();
                            App.getInstance().showToast("支付失败");
                            confirmClickListener.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // For a "wx" EOFException, PayErrorChecker's hint toast replaces
                        // ZXSubscriber's default error handling. The loading state ends either
                        // way.
                        if (!PayErrorChecker.handleWxUnsupported(e, payType)) {
                            super.onError(e);
                        }
                        confirmClickListener.hideLoading();
                    }
                });
    }

    private void bindOrderDetails() {
        detailTable = new OrderDetailViewBuilder(activityContext, contentView);
        detailTable.addTextRow(className);
        detailTable.addDivider();

        // Integer division spreads the total evenly across rows and drops the remainder. For
        // example, totalPrice 1000 over 3 sub-classes shows 333 per row; the prices array is not
        // used here.
        int average = subclassCount > 0 ? totalPrice / subclassCount : (subjects.length > 0 ? totalPrice / subjects.length : 0);
        for (int i = 0; i < subjects.length; i++) {
            String subject = subjects[i];
            detailTable.addKeyValueRow(subject, PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(average), Color.parseColor("#979dac"));
        }

        detailTable.addDivider();
        detailTable.addKeyValueRow("课程总价", PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(totalPrice), Color.parseColor("#5a5a5a"));
        detailTable.addKeyValueRow("还需支付", PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(needPayPrice), Color.parseColor("#5a5a5a"));
        detailTable.addDivider();
        CharSequence needPayStr = SpannedHelper.obtain().append("还需支付" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(needPayPrice)).build();
        this.bottomTv.setText(needPayStr);

        resultObserver = new SuccessPopup(this, classId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = PayResultParser.parseResult(requestCode, resultCode, data);

        // "invalid" means WeChat is not installed. The parser has already shown its toast, so
        // nothing more is done.
        if ("invalid".equals(result)) {
            return;
        }
        // The QR flow returns "success" only on RESULT_OK, and in that case the order is fetched
        // directly, without polling.
        if (result.equals("success") && requestCode == 101 && resultCode == Activity.RESULT_OK) {
            checkOrderPaid();
        } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
            progressDialog.show();
            if (!TextUtils.isEmpty(orderNo)) {
                OrderStatusManager.getInstance().queryOrderUntilPaid(this, orderNo, new OrderStatusManager.OrderCallback() {
                    @Override
                    public void onUnpaid(String desc) {
                        progressDialog.hide();
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }

                    @Override
                    public void onPaid(String desc) {
                        progressDialog.hide();
                        checkOrderPaid();
                        App.getInstance().showToast("支付成功");
                    }

                    @Override
                    public void error(Throwable throwable) {
                        throwable.printStackTrace();
                        progressDialog.hide();
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }
                });
            }
        }
    }

    /**
     * Fetches the order by number and navigates only when the first returned order is Payed and
     * its activity_type is not 1. Any other outcome does nothing visible, apart from
     * ZXSubscriber's default error handling.
     */
    private void checkOrderPaid() {
        ApiClient.getApiRetrofit().create(ChargeApi.class).queryOrder(orderNo, 0)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderListResponse>() {
                    @Override
                    public void onNext(OrderListResponse orderListResponse) {
                        super.onNext(orderListResponse);
                        if (orderListResponse.getCode() == 1) {
                            if (orderListResponse.orders != null && orderListResponse.orders.size() > 0) {
                                Order order = orderListResponse.orders.get(0);
                                if (order.getOrderState() == Order.State.Payed && order.activity_type != 1) {
                                    // The success summary pairs each subject with its own entry in
                                    // prices, unlike the averaged rows in the table. realMoney is
                                    // the amount that was still due.
                                    OrderSuccessAty.OrderInfo orderInfo = new OrderSuccessAty.OrderInfo();
                                    orderInfo.title = className;
                                    orderInfo.totalPrice = totalPrice;
                                    orderInfo.realMoney = needPayPrice;
                                    List<String[]> list = new ArrayList<>();
                                    for (int i = 0; i < subjects.length; i++) {
                                        list.add(new String[]{subjects[i], PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(prices[i])});
                                    }

                                    orderInfo.itemStrs = list;
                                    orderInfo.subTotal = subjects.length;
                                    // whereFrom comes from the extras and is passed on together
                                    // with the summary.
                                    resultObserver.navigateAfterPurchase(whereFrom, orderInfo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        ButterKnife.bind(this);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("支付方式选择");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        // The button starts disabled, so no charge can start before a payment method is chosen.
        confirmBtn.setEnabled(false);

        paymentMethodView.setCheckCallBack(new PaymentMethodView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int which) {
                confirmBtn.setEnabled(true);
                confirmBtn.setTag(which);
                // Only values 1 to 4 set payType. Any other value still enables the button and
                // sets the tag, but keeps the previous payType.
                switch (which) {
                    case 1:
                        payType = "wx";
                        break;
                    case 2:
                        payType = "alipay";
                        break;
                    case 3:
                        payType = "alipay_qr";
                        break;
                    case 4:
                        payType = "wx_pub_qr";
                        break;
                }
            }
        });

        confirmBtn.setOnClickListener(confirmClickListener);

        progressDialog = new ZXProgressDialog(this);

        if (getIntent().hasExtra("extra")) {
            Bundle extra = getIntent().getBundleExtra("extra");
            subjects = extra.getStringArray("subclass_subjects");
            prices = extra.getIntArray("subclass_price");
            // The defaults are an empty class name and order number, zero prices and counts, and
            // class id "0". An empty order number later stops submitPayment before any request.
            className = extra.getString("class_subject", "");
            totalPrice = extra.getInt("total_price", 0);
            whereFrom = extra.getInt("where_from", 0);
            classId = extra.getString("class_id", "0");
            orderNo = extra.getString("order_no", "");
            needPayPrice = extra.getInt("need_pay_price", 0);
            groupPay = extra.getBoolean("group_pay", false);
            subclassCount = extra.getInt("subclass_count", 0);
        } else {
            finish();
            return;
        }
        // This runs only when the extras were present, and it must come after them because it
        // reads every field set above.
        bindOrderDetails();
    }

    /**
     * The OrderObserver callback does nothing; the order state is checked by the calls above
     * instead.
     */
    @Override
    public void onOrderChanged(OrderSnapshot snapshot) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
