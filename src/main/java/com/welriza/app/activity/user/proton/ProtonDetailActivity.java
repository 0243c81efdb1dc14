/*
 * Shows the user's proton balance above two tabs (payment details and recharge records) and runs
 * the recharge flow. loadProtonCount fetches user info, writes the count to the screen and then
 * builds the RechargeProtonDialog. The recharge button re-checks the server switches before
 * showing that dialog. The dialog's onPay asks the server for an order, keeps the order number on
 * the dialog and starts a Pingpp payment; onActivityResult then reads the outcome and, for Pingpp
 * results, polls the order until it settles. Leaving by back or the title bar's right button sends
 * the displayed count to Flutter through an event sink.
 */
package com.welriza.app.activity.user.proton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.flutter.FlutterEventChannels;
import com.welriza.app.activity.live.live_play.LivePlayFlags;
import com.welriza.app.activity.live.live_play.RechargeProtonDialog;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.order.observer.OrderStatusManager;
import com.welriza.app.adapter.TabTitleAdapter;
import com.welriza.app.adapter.ViewPagerAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.bean.charge.ProtonChargeResponse;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.live.GiftOpenResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.AppUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.UserApi;
import api.WalletGiftApi;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * 质子管理
 */
public class ProtonDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its text is parsed back to an int in finishWithResult, so only integer strings may be
     * written to it.
     */
    private TextView protonCountView;

    private TextView getProtonView;
    private StateButton rechargeButton;

    /**
     * Null until the first loadProtonCount request finishes. It is replaced by a new instance each
     * time that request completes or fails. onPay stores the order number in its text field, and
     * onActivityResult reads it from there.
     */
    private RechargeProtonDialog rechargeDialog;
    private WalletGiftApi chargeApi = ApiClient.getApiRetrofit().create(WalletGiftApi.class);
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private MagicIndicator indicator;
    private PaymentFragment paymentFragment;
    private RecordsFragment recordsFragment;

    private ZXProgressDialog progressDialog;

    private UserApi userApi = ApiClient.getApiRetrofit().create(UserApi.class);
    //质子数量
    private int protonCount = 0;

    /**
     * The count is put into the intent as the "proton" extra.
     */
    public static void launch(Context context, int protonCount) {
        Intent intent = new Intent(context, ProtonDetailActivity.class);
        intent.putExtra("proton", protonCount);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proton_detail);
        // The user-info request is started first; initTitleBar then shows protonCount, and onNext
        // overwrites the text with the server value when it arrives.
        loadProtonCount();
        initTitleBar();
        // The progress dialog is used only while a Pingpp payment is being polled in
        // onActivityResult.
        progressDialog = new ZXProgressDialog(activityContext);
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("质子管理");
        titleBar.setRightIcon(0);
        titleBar.hideDivider();
        // The left click does nothing. The right click leaves through finishWithResult, the same
        // path as the back key, so Flutter receives the count either way.
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
                finishWithResult();
            }
        });

        getProtonView = findViewById(R.id.tv_get_proton);

        protonCountView = findViewById(R.id.tv_proton);
        rechargeButton = (StateButton) findViewById(R.id.btn_recharge);
        initPager();
        rechargeButton.setOnClickListener(this);
        protonCountView.setText(protonCount + "");

        getProtonView.setOnClickListener(this);
    }

    /**
     * Pages and tab titles are paired by index: page 0 is the payment list under "收支明细" and page 1
     * is the records list under "充值记录". Changing one order without the other mislabels the tabs.
     */
    private void initPager() {
        paymentFragment = PaymentFragment.newInstance();
        recordsFragment = RecordsFragment.newInstance();

        viewPager = findViewById(R.id.vp_proton);
        indicator = findViewById(R.id.tab_proton);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(paymentFragment);
        pagerAdapter.addFragment(recordsFragment);
        viewPager.setAdapter(pagerAdapter);

        List<String> strings = new ArrayList<>();
        strings.add("收支明细");
        strings.add("充值记录");
        CommonNavigator commonNavigator = new CommonNavigator(activityContext);

        commonNavigator.setScrollPivotX(0.25f);
        // With adjust mode off, tabs keep their own widths and the strip scrolls instead of
        // splitting the width evenly.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new TabTitleAdapter(strings, viewPager));
        indicator.setNavigator(commonNavigator);
        // Binding keeps the indicator in step with swipes; the TabTitleAdapter receives the pager
        // for tab taps.
        ViewPagerHelper.bind(indicator, viewPager);

    }

    //获取质子方式弹窗
    private void showGetProtonDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_get_proton_method, null);
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(view, false)
                .show();
        // The close icon dismisses the dialog and reports the click to the analytics helper.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    /**
     * The count is sent only when the "com.protonToFlutter" channel is registered and
     * FlutterEventChannels.protonSink is non-null; otherwise the activity just finishes. The value
     * comes from the visible text, not from protonCount.
     */
    private void finishWithResult() {
        EventChannel channel = FlutterEventChannels.channelMap.get("com.protonToFlutter");
        if (channel != null) {
            Map<String, Object> map = new HashMap<>();
            int protonNum = Integer.parseInt(protonCountView.getText().toString());
            map.put("protonNum", protonNum);
            EventChannel.EventSink protonSink = FlutterEventChannels.protonSink;
            if (protonSink != null) {
                // The map is serialized to JSON through Gson.toJson, e.g. {"protonNum":12}.
                protonSink.success(new Gson().toJson(map));
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, because finishWithResult calls finish() itself after notifying
        // Flutter.
        finishWithResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayResultParser turns the request code, result code and intent into a result string.
        // Branches are tried in order: "invalid" stops; "success" with request code 101 and
        // RESULT_OK shows success at once without polling; any RESULT_OK from
        // Pingpp.REQUEST_CODE_PAYMENT goes on to poll the order.
        String result = PayResultParser.parseResult(requestCode, resultCode, data);
        if ("invalid".equals(result)) {
            return;
        } else if (result.equals("success") && requestCode == 101 && resultCode == Activity.RESULT_OK) {
            rechargeDialog.showPaySuccess(activityContext);
        }

        // 支付页面返回处理
        else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
            // The progress dialog stays up while the order is polled; each of the three callbacks
            // hides it.
            progressDialog.show();
            if (!TextUtils.isEmpty(rechargeDialog.text)) {
                // The order number comes from the one stored by onPay. Unpaid and error outcomes
                // are handled the same way: the recharge dialog closes and a payment-failure toast
                // is shown.
                OrderStatusManager.getInstance().queryOrderUntilPaid(this, rechargeDialog.text, new OrderStatusManager.OrderCallback() {
                    @Override
                    public void onPaid(String orderNo) {
                        progressDialog.hide();
                        rechargeDialog.showPaySuccess(activityContext);
                    }

                    @Override
                    public void onUnpaid(String orderNo) {
                        progressDialog.hide();
                        rechargeDialog.dismissDialog();
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }

                    @Override
                    public void error(Throwable e) {
                        e.printStackTrace();
                        progressDialog.hide();
                        rechargeDialog.dismissDialog();
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }
                });

            }
        }


    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatches by view id. The analytics call after the switch runs for every click, matched
        // or not.
        switch (v.getId()) {
            case R.id.btn_recharge: // 购买质子
                requestRecharge();
                break;
            case R.id.tv_get_proton:
                showGetProtonDialog();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Attached to the recharge dialog each time requestRecharge shows it. onPay starts an order;
     * onSuccess refreshes the screen after a completed recharge.
     */
    private RechargeProtonDialog.PaymentListener rechargeListener = new RechargeProtonDialog.PaymentListener() {
        @Override
        public void onPay(int number, String payChannel) {
            String version = AppUtil.getVersionName(activityContext);
            // The version is sent with a "v" prefix, e.g. a version name of 2.3.0 becomes
            // "v2.3.0".
            chargeApi.payProton(number, "v" + version, payChannel)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriberNew<ProtonChargeResponse>(activityContext) {
                        @Override
                        public void onSuccess(ProtonChargeResponse response) {
                            // Code 1 means the order was created. Any exception while reading the
                            // order data or starting the payment closes the dialog and shows the
                            // failure toast, as a non-1 code does.
                            if (response.getCode() == 1) {
                                try {
                                    // The order number and expiry are kept on the dialog so that
                                    // onActivityResult can poll the order after Pingpp returns.
                                    rechargeDialog.text = response.getData().getOrder_no();
                                    rechargeDialog.extraId = response.getData().getTime_expire();
                                    String chargeJson = response.getChargeJson();
                                    // Pingpp opens its payment screen; the result comes back
                                    // through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                                    Pingpp.createPayment(ProtonDetailActivity.this, chargeJson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rechargeDialog.dismissDialog();
                                    App.getInstance().showToast(getString(R.string.payment_fail));
                                }
                            } else {
                                rechargeDialog.dismissDialog();
                                App.getInstance().showToast(getString(R.string.payment_fail));
                            }
                        }

                        @Override
                        public boolean onCustomError(Throwable e) {
                            // A failed order request closes the dialog; false is returned to
                            // ZXSubscriberNew.
                            rechargeDialog.dismissDialog();
                            return false;
                        }
                    });
        }

        @Override
        public void onSuccess() {
            //刷新数据
            paymentFragment.reloadFirstPage();
            recordsFragment.reload();
            rechargeDialog.dismiss();

            //重新加载上方质子数量
            loadProtonCount();
        }
    };

    private void requestRecharge() {
        // The switches are fetched again on every tap rather than cached. All three are stored in
        // the shared static LivePlayFlags fields, but only protonSwitch decides here.
        ApiClient.getApiRetrofit().create(WalletGiftApi.class).getGiftSwitchGlobal()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftOpenResponse>() {
                    @Override
                    public void onNext(GiftOpenResponse giftOpenResponse) {
                        LivePlayFlags.globalSwitch = giftOpenResponse.getData().isGlobal_switch();
                        LivePlayFlags.roomSwitch = giftOpenResponse.getData().isRoom_switch();
                        LivePlayFlags.protonSwitch = giftOpenResponse.getData().isProton_switch();
                        if (LivePlayFlags.protonSwitch) { // 质子开关
                            // If the first count request has not finished yet, the dialog does not
                            // exist and nothing is shown.
                            if (rechargeDialog != null) {
                                rechargeDialog.showDialog(getSupportFragmentManager());
                                rechargeDialog.setPaymentListener(rechargeListener);
                            }
                        } else {
                            RechargeProtonDialog.showServiceSuspended(activityContext);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed switch request, ZXSubscriber's default handling runs and no
                        // dialog appears.
                        super.onError(e);
                    }
                });
    }

    /**
     * 加载质子数量
     */
    private void loadProtonCount() {
        // A response counts only when its code is 1. The user info is also posted on EventBus as
        // EC_10014 for other subscribers. protonCount and the label are updated before onCompleted
        // builds the dialog.
        userApi.getUserInfo().compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                        // This runs only on normal completion. onError creates the dialog itself,
                        // with the last known count.
                        rechargeDialog = RechargeProtonDialog.newInstance(protonCount, "phone");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The count keeps its last value, which becomes the one given to the new
                        // dialog.
                        App.getInstance().showToast("质子数量加载失败");
                        rechargeDialog = RechargeProtonDialog.newInstance(protonCount, "phone");
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (userInfo.getCode() == 1) {
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10014, userInfo));

                            protonCount = userInfo.getProton();
                            LogUtil.error("---->质子数：" + userInfo.getProton());
                            protonCountView.setText(userInfo.getProton() + "");
                        }
                    }
                });
    }

}
