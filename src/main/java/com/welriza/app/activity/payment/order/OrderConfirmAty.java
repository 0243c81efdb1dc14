/*
 * Shows an order confirmation screen for a course purchase and creates the order. onCreate reads
 * prices, refund flags, product JSON and the sub-lesson lists from the "extra" Bundle, then
 * bindPrices fills the price and refund views. When a delivery address is required,
 * loadDefaultAddress fetches the user's addresses and the confirm button is enabled only while a
 * default address is shown. The confirm click either blocks a repeat purchase, asks the user to
 * confirm the address, or goes straight to createOrder. createOrder posts the serialized
 * productInfo: a zero total opens a success popup, and a paid total forwards the Bundle, now
 * holding the order number, to the payment-choice screen.
 */
package com.welriza.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.user.delivery.DeliveryListAty;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.bean.address.AddressListResponse;
import com.welriza.app.bean.address.DeliveryAddress;
import com.welriza.app.bean.order.OrderCreateProductInfo;
import com.welriza.app.bean.order.OrderCreateResponse;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.ClickListener;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.button.StateButton;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.AddressApi;
import api.ChargeApi;

/**
 * 订单确认
 */
public class OrderConfirmAty extends BaseActivity implements View.OnClickListener {

    /**
     * Views looked up once in initViews; bindPrices and the address methods rely on them being
     * non-null.
     */
    private View addressContainer;
    private View addressLayout;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvAddress;
    private TextView tvOther;
    private TextView tvTotal;
    private TextView tvNeedPay1;
    private TextView tvNotSupportRefund;
    private TextView tvNeedPay;
    private StateButton confirmButton;
    private View progressContainer;
    private TitleBar titleBar;

    /**
     * Integer price shown through PriceFormatter; a value of exactly 0 selects the free-order
     * branch in createOrder.
     */
    private int totalPrice;
    private boolean isSupportRefund;
    private int status;
    private boolean isNeedAddress;
    /**
     * Amount still to pay; shown twice on screen and sent as the formatted price string when the
     * order is paid.
     */
    private int needPayPrice;
    private String classId;
    private int whereFrom;
    private String subject;
    /**
     * Parallel to subclassPrices: createOrder reads both at the same index i, so subclassPrices
     * needs at least as many entries as this array.
     */
    private String[] subclassSubjects;
    private int[] subclassPrices;
    /**
     * Kept after onCreate so "order_no" can be added to it and the whole Bundle handed to
     * ChoosePaymentsAty.
     */
    private Bundle extraBundle;

    /**
     * Null whenever the address list has no entry flagged as default.
     */
    private DeliveryAddress deliveryAddress;
    /**
     * Parsed from the bundle's product JSON; extra.address_id is overwritten on every address load
     * and the object is re-serialized for each order request.
     */
    private OrderCreateProductInfo productInfo;
    /**
     * Set only when a paid order is created successfully; a non-empty value makes the confirm
     * click show the duplicate-order dialog.
     */
    private String orderNo;
    private SuccessPopup successPopup;
    /**
     * Read from the bundle and used only to choose the replay-lesson notice in bindPrices.
     */
    public boolean hasStartedOrFinishedSubclass;

    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought to front with the
     * activities above it removed, instead of a second copy being stacked.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, OrderConfirmAty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", bundle);
        context.startActivity(intent);
    }

    /**
     * Retrofit service built when the instance is constructed and used for both order branches.
     */
    private ChargeApi orderApi =
            ApiClient.getApiRetrofit().create(ChargeApi.class);

    private Gson gson;

    /**
     * Confirm-button handler; its showLoading/hideLoading swap the button label for the progress
     * overlay while a request is pending.
     */
    private ClickListener submitHandler = new ClickListener() {
        @Override
        public void doClick(View v) {
            // Analytics properties: current subject name, course title, sub-lesson count and total
            // price.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("学科", SubjectManager.getCurrentSubject().getName());
            hashMap.put("大课标题", subject);
            hashMap.put("小课数量", subclassSubjects.length);
            hashMap.put("订单价格", totalPrice);
            SensorsTracker.INSTANCE.trackEventWithProps(OrderConfirmAty.this, "直播_确认订单页_确认订单_点击", hashMap);
            // orderNo is only non-empty after a paid order succeeded here, so a second submit is
            // stopped with a choice to open the order list.
            if (!TextUtils.isEmpty(orderNo)) {
                new MaterialDialog.Builder(activityContext)
                        .content("该商品已有订单，请勿重复购买")
                        .negativeText("好的")
                        .positiveText("查看订单")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                OrderListAty.start(activityContext);
                                finish();
                            }
                        })
                        .show();
                // Restores the label and hides the spinner before returning, since no request is
                // started on this path.
                hideLoading();
                return;
            }
            // Orders that ship something must pass the address confirmation dialog first; others
            // are created at once.
            if (isNeedAddress) {
                showAddressConfirmDialog();
            } else {
                createOrder();
            }
        }

        @Override
        public void showLoading() {
            progressContainer.setVisibility(View.VISIBLE);
            confirmButton.setText("");
        }

        @Override
        public void hideLoading() {
            // Calls the ClickListener base first, then restores the visible state set by
            // showLoading.
            super.hideLoading();
            progressContainer.setVisibility(View.GONE);
            confirmButton.setText("确认订单");
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        // Without the "extra" Bundle none of the fields can be filled, so the screen closes; the
        // return keeps the reads below from running.
        if (!getIntent().hasExtra("extra")) {
            finish();
            return;
        }
        extraBundle = getIntent().getBundleExtra("extra");
        totalPrice = extraBundle.getInt("total_price", 0);
        isSupportRefund = extraBundle.getBoolean("is_support_refund", false);
        status = extraBundle.getInt("status");
        hasStartedOrFinishedSubclass = extraBundle.getBoolean("has_started_or_finished_subclass");
        isNeedAddress = extraBundle.getBoolean("is_need_address", false);
        // The key is spelled "pruducts_info" exactly as the sender writes it; changing the
        // spelling breaks the lookup.
        String content = extraBundle.getString("pruducts_info", "");
        needPayPrice = extraBundle.getInt("need_pay_price", 0);
        // A missing class id falls back to the string "0", which is passed to SuccessPopup.
        classId = extraBundle.getString("class_id", "0");
        whereFrom = extraBundle.getInt("where_from", 0);
        subject = extraBundle.getString("class_subject", "");
        // Must be present in the bundle: its length is read below and on each confirm click
        // without a null check.
        subclassSubjects = extraBundle.getStringArray("subclass_subjects");
        subclassPrices = extraBundle.getIntArray("subclass_price");

        gson = new Gson();
        productInfo = gson.fromJson(content, OrderCreateProductInfo.class);

        // initViews must come first because bindPrices writes to the views it assigns.
        initViews();
        bindPrices();

        // Logs the page-entry event with subject, sub-lesson count and total.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("学科", SubjectManager.getCurrentSubject().getName());
        hashMap.put("小课数量", subclassSubjects.length);
        hashMap.put("订单价格", totalPrice);
        SensorsTracker.INSTANCE.trackEventWithProps(this, "直播_确认订单页_进入", hashMap);
    }

    @Override
    public void onBackPressed() {
        // Also reached from the title bar's left button, so both kinds of back are logged the same
        // way.
        SensorsTracker.INSTANCE.trackEventByName(this,"直播_确认订单页_返回");
        super.onBackPressed();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("确认订单");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        addressContainer = findViewById(R.id.address_container);
        addressLayout = findViewById(R.id.address_layout_1);
        tvName = findViewById(R.id.tv_name);
        tvMobile = findViewById(R.id.tv_mobile);
        tvAddress = findViewById(R.id.tv_address);
        tvOther = findViewById(R.id.tv_other);
        tvTotal = findViewById(R.id.tv_total);
        tvNeedPay1 = findViewById(R.id.tv_need_pay1);
        tvNotSupportRefund = findViewById(R.id.tv_notsupport_refund);
        tvNeedPay = findViewById(R.id.tv_need_pay);
        confirmButton = findViewById(R.id.btn_confirm);
        progressContainer = findViewById(R.id.progress_container);

        // The confirm button goes through submitHandler, while tvOther uses this activity's
        // onClick to open the address list.
        confirmButton.setOnClickListener(submitHandler);
        tvOther.setOnClickListener(this);
    }

    /**
     * Fetches all addresses, tied to the activity lifecycle through bindToLifecycle. The loop does
     * not break, so if several entries have is_default == 1 the last one wins; for example
     * defaults at positions 0 and 2 select position 2.
     */
    private void loadDefaultAddress() {
        ApiClient.getApiRetrofit().create(AddressApi.class).getAddresses()
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<AddressListResponse>(this) {
                    @Override
                    public void onSuccess(AddressListResponse respData) {
                        if (respData.getCode() == 1) {
                            DeliveryAddress address = null;
                            List<DeliveryAddress> addresses = respData.data.getAddresses();
                            for (DeliveryAddress item : addresses) {
                                if (item.getIs_default() == 1) {
                                    address = item;
                                }
                            }
                            if (address != null) {
                                deliveryAddress = address;
                                // Keeps the request payload in step with the shown address; 0 is
                                // written when no default exists.
                                productInfo.extra.address_id = deliveryAddress.getId();
                                showAddress(address);
                            } else {
                                deliveryAddress = null;
                                productInfo.extra.address_id = 0;
                                showNoAddress();
                            }
                        } else {
                            // Any code other than 1 only shows the server message and leaves the
                            // current address state as it was.
                            App.getInstance().showToast(respData.getMsg());
                        }
                    }

                    @Override
                    public boolean onCustomError(Throwable throwable) {
                        return false;
                    }
                });
    }

    private void bindPrices() {
        // Both prices are integers formatted by PriceFormatter and prefixed with its currency
        // symbol.
        tvTotal.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(totalPrice));
        tvNeedPay1.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(needPayPrice));
        tvNeedPay.setText("还需支付" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(needPayPrice));


        // Hidden first. A non-refundable course gets both a dialog and the inline notice, and it
        // takes priority over the replay-lesson notice, which only shows for refundable courses.
        tvNotSupportRefund.setVisibility(View.GONE);
        if (!isSupportRefund) {
            new MaterialDialog.Builder(this)
                    .content("质心姐姐提示：本课程不支持退款换课哦^_^")
                    .positiveText("好的，我知道了")
                    .show();
            tvNotSupportRefund.setText("质心姐姐提示：本课程不支持退款换课哦^_^");
            tvNotSupportRefund.setVisibility(View.VISIBLE);
        } else if (hasStartedOrFinishedSubclass) {
            tvNotSupportRefund.setText("所报课程中有回放课程，回放课程不支持退费和换课");
            tvNotSupportRefund.setVisibility(View.VISIBLE);
        }

        if (isNeedAddress) {
            // 显示默认地址
            addressContainer.setVisibility(View.VISIBLE);
            // Ordering stays disabled until showAddress receives a default address.
            confirmButton.setEnabled(false);
            // onResume also reloads the list, so coming back from the address list picks up a
            // newly chosen default.
            loadDefaultAddress();
        } else {
            // 不需要收货地址
            addressContainer.setVisibility(View.GONE);
        }

        // Built here with classId and used only after a free order succeeds.
        successPopup = new SuccessPopup(this, classId);
    }

    private void showNoAddress() {
        addressLayout.setVisibility(View.GONE);
        tvOther.setVisibility(View.GONE);
        // Adds 13dp bottom padding because the name and mobile row above is hidden, and makes the
        // prompt itself open the address list.
        tvAddress.setPadding(tvAddress.getPaddingLeft(), tvAddress.getPaddingTop(), tvAddress.getPaddingRight(), DensityUtil.dp2px(this, 13.0F));
        tvAddress.setText("请选择您的收货地址");
        tvAddress.setOnClickListener(this);
        // Without an address the order cannot be submitted.
        confirmButton.setEnabled(false);
    }

    private void showAddress(DeliveryAddress address) {
        addressLayout.setVisibility(View.VISIBLE);
        tvOther.setVisibility(View.VISIBLE);
        // Bottom padding goes back to 0 and the tap listener is removed, so only tvOther opens the
        // address list while an address is shown.
        tvAddress.setPadding(tvAddress.getPaddingLeft(), tvAddress.getPaddingTop(), tvAddress.getPaddingRight(), 0);
        // Joins province, city, district and street with no separators.
        tvAddress.setText(address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress());
        tvName.setText(address.getName());
        tvMobile.setText(address.getMobile());
        tvAddress.setOnClickListener(null);
        confirmButton.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the default address each time the screen returns to the foreground, including
        // after DeliveryListAty closes.
        if (isNeedAddress) {
            loadDefaultAddress();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both ids open the same address list; tv_address only has this listener while
        // showNoAddress is in effect.
        switch (v.getId()) {
            case R.id.tv_other:
                DeliveryListAty.start(activityContext);
                break;
            case R.id.tv_address:
                DeliveryListAty.start(activityContext);
                break;
        }
        // Reports the click to the Sensors Data analytics SDK after the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Builds a dialog from its own layout showing the selected recipient, phone and address. If
     * deliveryAddress is null the labels are shown with empty values.
     */
    private void showAddressConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_order_address_confirm, null);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvPhoneNumber = view.findViewById(R.id.tv_mobile);
        TextView tvAddressDetail = view.findViewById(R.id.tv_address);
        if (deliveryAddress != null) {
            tvName.setText("收件人：" + deliveryAddress.getName());
            tvPhoneNumber.setText("手机号码：" + deliveryAddress.getMobile());
            tvAddressDetail.setText("详细地址：" + deliveryAddress.getProvince() + deliveryAddress.getCity() + deliveryAddress.getDistrict() + deliveryAddress.getAddress());
        } else {
            tvName.setText("收件人：");
            tvPhoneNumber.setText("手机号码：");
            tvAddressDetail.setText("详细地址：");
        }
        new MaterialDialog.Builder(this)
                .customView(view, false)
                .positiveText("确认")
                .negativeText("重新选择")
                .positiveColorRes(R.color.themeColor)
                .negativeColorRes(R.color.text_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Only the positive button creates the order; the negative one just closes
                        // so the user can pick another address from the page.
                        createOrder();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        // The dialog waits for user input, so the button label is restored right away.
        submitHandler.hideLoading(); // 隐藏加载菊花
    }

    /**
     * Sends productInfo as JSON with a price string. A zero total sends "0" and shows the success
     * popup. Any other total sends PriceFormatter.format(needPayPrice) and moves to payment.
     */
    private void createOrder() {
        submitHandler.showLoading();
        String request = gson.toJson(productInfo);
        if (totalPrice == 0) {
            orderApi.createOrderWithPrice(request, "0")
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<OrderCreateResponse>(activityContext) {
                        @Override
                        public void onNext(OrderCreateResponse orderCreateResponse) {
                            super.onNext(orderCreateResponse);
                            if (orderCreateResponse.getCode() == 1) {
                                OrderSuccessAty.OrderInfo orderInfo = new OrderSuccessAty.OrderInfo();
                                orderInfo.title = subject;
                                orderInfo.totalPrice = totalPrice;
                                orderInfo.realMoney = needPayPrice;

                                List<String[]> itemStrs = new ArrayList<>();
                                // One row per sub-lesson: name and formatted price. Three
                                // sub-lessons give three rows and subTotal 3.
                                for (int i = 0; i < subclassSubjects.length; i++) {
                                    String[] itemStr = {subclassSubjects[i], PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(subclassPrices[i])};
                                    itemStrs.add(itemStr);
                                }

                                orderInfo.itemStrs = itemStrs;
                                orderInfo.subTotal = subclassSubjects.length;
                                // whereFrom comes from the bundle and is passed through so the
                                // popup can choose where to go after the purchase.
                                successPopup.navigateAfterPurchase(whereFrom, orderInfo);
                            } else {
                                App.getInstance().showToast("下单失败");
                            }
                            // The loading state is cleared one second later, both on success and
                            // on the failure toast.
                            confirmButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (submitHandler != null) {
                                        submitHandler.hideLoading();
                                    }
                                }
                            }, 1000);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Network or parse errors restore the button at once so the user can
                            // retry.
                            submitHandler.hideLoading();
                        }
                    });
        } else {
            orderApi.createOrderWithPrice(request, PriceFormatter.format(needPayPrice))
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<OrderCreateResponse>(activityContext) {
                        @Override
                        public void onNext(OrderCreateResponse orderCreateResponse) {
                            super.onNext(orderCreateResponse);
                            if (orderCreateResponse.getCode() == 1) {
                                // The order number goes into the same Bundle, so the payment
                                // screen gets every original extra plus "order_no".
                                orderNo = orderCreateResponse.order_no;
                                extraBundle.putString("order_no", orderNo);
                                ChoosePaymentsAty.start(OrderConfirmAty.this.activityContext, extraBundle);
                                // This screen closes once payment starts; the delayed hideLoading
                                // below still runs on the button's handler.
                                finish();
                                confirmButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (submitHandler != null) {
                                            submitHandler.hideLoading();
                                        }
                                    }
                                }, 1000);
                            } else if (orderCreateResponse.getCode() == 20200) {
                                new MaterialDialog.Builder(OrderConfirmAty.this.activityContext)
                                        .content("该商品已有订单，请勿重复购买")
                                        .negativeText("好的")
                                        .positiveText("查看订单")
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                OrderListAty.start(OrderConfirmAty.this.activityContext);
                                                finish();
                                            }
                                        })
                                        .show();
                                submitHandler.hideLoading();
                            } else {
                                // Any other code shows the server message, or a generic failure
                                // text when the message is empty.
                                new MaterialDialog.Builder(OrderConfirmAty.this.activityContext)
                                        .content(TextUtils.isEmpty(orderCreateResponse.getMsg()) ? "下单失败" : orderCreateResponse.getMsg())
                                        .positiveText("确定")
                                        .show();
                                submitHandler.hideLoading();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Restores the button after a failed request so the order can be
                            // submitted again.
                            submitHandler.hideLoading();
                        }
                    });
        }
    }
}
