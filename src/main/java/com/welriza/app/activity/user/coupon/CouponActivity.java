/*
 * Redeems exchange codes. The user either types a code or scans a QR code after granting camera
 * permission. A query asks the server which coupon items that code can redeem, and the adapter
 * lists them. The adapter reports the selection and whether it can be used, which enables the
 * confirm button. Confirm joins the selected ids with commas and submits them with the code and
 * query type saved from the last successful query. clearInput resets that shared state. Analytics
 * events are sent on entry, on each successful query and after each redemption response.
 */
package com.welriza.app.activity.user.coupon;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.live.signup.LiveClassDetailAty;
import com.welriza.app.activity.qr.QRScanActivity;
import com.welriza.app.adapter.coupon.CouponAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.coupon.CouponContent;
import com.welriza.app.bean.coupon.CouponListResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

import api.CouponApi;
import base.BaseResponse;
import com.permissionx.guolindev.PermissionX;

/**
 * 兑换码
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener, CouponAdapter.SelectionCallback, CouponAdapter.ClickCallback {
    /**
     * Matches the scanner's result in onActivityResult to the launch made in
     * requestCameraPermission.
     */
    private static final int REQUEST_SCAN_CODE = 0x0331;

    private RecyclerView couponRecyclerView;
    private CouponAdapter couponAdapter;
    /**
     * Created when the field is initialised, before onCreate runs.
     */
    private CouponApi couponApi = ApiClient.getApiRetrofit().create(CouponApi.class);
    private Button confirmButton;
    /**
     * The latest selection from the adapter, set in onSelectionChanged and read when confirm is
     * clicked.
     */
    private List<CouponContent> coupons;
    private Button searchButton;
    private EditText codeEditText;
    private View clearView;
    private View container;
    private ProgressBar progressBar;

    /**
     * Set only by a successful query, so confirm redeems the code that produced the list on
     * screen, not the current text. An empty value, as after clearInput, makes confirm do nothing.
     */
    private String couponCode;
    /**
     * 1 for a scanned code, 0 for a typed one. The same value is sent to both the query and the
     * redeem call.
     */
    private int queryType;

    public static void launch(Context context) {
        Intent intent = new Intent(context, CouponActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initViews();
        SensorsTracker.INSTANCE.trackEventByName(this, "进入兑换码页面");
    }

    @Override
    public void setStatusBarColor2(int color) {
        // Ignores the colour passed in and always applies this fixed one.
        super.setStatusBarColor2(Color.parseColor("#606573"));
    }

    private void initViews() {
        searchButton = findViewById(R.id.btn_search);
        confirmButton = findViewById(R.id.btn_confirm);
        codeEditText = findViewById(R.id.et_edtitext);
        progressBar = findViewById(R.id.progressBar);

        clearView = findViewById(R.id.rl_clear);
        container = findViewById(R.id.container);
        couponRecyclerView = findViewById(R.id.recyclerView);
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponRecyclerView.setItemAnimator(new NoAlphaItemAnimator());
        couponAdapter = new CouponAdapter(this);
        couponAdapter.setSelectionListener(this);
        couponAdapter.setClickListener(this);
        couponRecyclerView.setAdapter(couponAdapter);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);

        searchButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearView.setOnClickListener(this);

        // Search waits for text and confirm waits for the adapter to report a usable selection.
        searchButton.setEnabled(false);
        confirmButton.setEnabled(false);

        codeEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(codeEditText, activityContext);
            }
        }, 200);
        // Filters run in array order, so AllCaps uppercases each edit before SpecialCharFilter
        // sees it.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new SpecialCharFilter()});
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty. Emptying the field hides the results and
                // disables confirm, while non-empty text only enables search and leaves the
                // results as they were.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearView.setVisibility(View.GONE);
                    searchButton.setEnabled(false);
                    container.setVisibility(View.INVISIBLE);
                    confirmButton.setEnabled(false);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                    searchButton.setEnabled(true);
                }
            }
        });

        findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                requestCameraPermission();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void requestCameraPermission() {
        // PermissionX calls the explain callback when the user has denied the permission, and the
        // settings callback when the request can only be granted from system settings. The request
        // callback gets the final result.
        PermissionX.init(CouponActivity.this)
                .permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {

                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消").withPositiveText("好的").withNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        // Extra content is set only when something was denied; otherwise the
                        // dialog keeps what its constructor gave it.
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_scan_icon));
                        }
                        // Only the negative button is wired here; the dialog is handed to the
                        // PermissionX scope, which handles the positive button.
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消").withPositiveText("设置").withNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();

                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_scan_icon));
                        }
                        scope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // The scanner opens only when every requested permission is granted; a
                        // denial does nothing more.
                        if (allGranted) {
                            Intent intent = new Intent(CouponActivity.this, QRScanActivity.class);
                            startActivityForResult(intent, REQUEST_SCAN_CODE);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this screen's scan request with an OK result is handled, so a cancelled scan is
        // ignored.
        if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK) {
            //处理扫描结果
            String result = data.getStringExtra("result");

            try {
                // Takes everything after the first "code=". For example "id=7&code=AB12" gives
                // "AB12", and "code=AB12&x=1" gives "AB12&x=1". A string ending in "code=" gives
                // an empty code and the invalid-QR toast.
                if (result.contains("code=")) {
                    String code = result.substring(result.indexOf("code=") + 5);

                    if (!TextUtils.isEmpty(code)) {
                        queryCoupon(code, 1);

                    } else {
                        App.getInstance().showToastIcon("无效的二维码", 0);
                    }

                } else {
                    App.getInstance().showToastIcon("无效的二维码", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                App.getInstance().showToastIcon("无效的二维码", 0);
            }
        }
    }

    private void queryCoupon(String code, int type) {
        // For a scan, clearing the field also runs afterTextChanged, which hides old results and
        // disables confirm. Both branches disable search so the same query is not sent again while
        // this one is running.
        if (type == 1) {//扫码，则清除上次的输入
            codeEditText.setText("");
            searchButton.setEnabled(false);
        } else {//输入
            searchButton.setEnabled(false);
        }
        progressBar.setVisibility(View.VISIBLE);
        // Scrolls back to the top so the next result list starts at its first item.
        couponRecyclerView.scrollToPosition(0);

        ZXSubscriber<CouponListResponse> subscriber = new ZXSubscriber<CouponListResponse>(activityContext) {
            @Override
            public void onNext(CouponListResponse response) {
                super.onNext(response);
                progressBar.setVisibility(View.GONE);
                // Search is re-enabled from whatever text is in the field now, which after a scan
                // is empty.
                searchButton.setEnabled(!TextUtils.isEmpty(codeEditText.getText().toString().trim()));
                // Only code 1 stores the code and type and replaces the list. A failure leaves the
                // previous query's list and code in place.
                if (response.getCode() == 1) {
                    couponCode = code;
                    queryType = type;
                    couponAdapter.setCoupons(response.getCoupon_items(), response.getNumber_limit());
                    container.setVisibility(View.VISIBLE);

                    //神策-兑换码查询成功
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("查询方式", type == 1 ? "扫码查询" : "输入查询");
                    SensorsTracker.INSTANCE.trackEventWithProps(CouponActivity.this, "兑换码查询成功", properties);
                } else {
                    String msg = response.getMsg();
                    // Two known server messages are mapped to local text, and the "no this coupon"
                    // wording depends on scan versus typed input. Any other message becomes the
                    // generic failure text.
                    if ("coupon had been used".equals(msg)) {
                        msg = "您的兑换码已经使用";
                    } else if ("no this coupon".equals(msg)) {
                        msg = type == 1 ? "兑换码错误\n请重新扫码" : "兑换码错误\n请核实后重新输入";
                    } else {
                        msg = "提交失败";
                    }
                    App.getInstance().showToastIcon(msg, 0);

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                progressBar.setVisibility(View.GONE);
                searchButton.setEnabled(!TextUtils.isEmpty(codeEditText.getText().toString().trim()));
            }
        };

        couponApi.getCouponForItems(code, type)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
    }

    @Override
    public void onSelectionChanged(List<CouponContent> coupons, boolean canUse) {
        this.coupons = coupons;
        // Confirm is enabled exactly when the adapter reports that the selection can be used.
        confirmButton.setEnabled(canUse);
    }

    @Override
    public void onClassClick(int classId) {
        LiveClassDetailAty.launch(activityContext, String.valueOf(classId), "");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_clear:
                clearInput();
                break;
            case R.id.tv_right:
                CouponHistoryActivity.start(activityContext);
                break;
            case R.id.btn_search:
                KeyboardUtil.hideKeyboardFromView(codeEditText, this);
                queryCoupon(codeEditText.getText().toString().trim(), 0);
                break;
            case R.id.btn_confirm:
                // With no queried code the click is tracked here and the method returns, because
                // the return skips the shared tracking call at the end.
                if (TextUtils.isEmpty(couponCode)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Builds a comma-separated id list. For example ids 3 and 8 give "3,8,", and
                // dropping the last character leaves "3,8".
                String ids = "";
                for (CouponContent coupon : coupons) {
                    ids += coupon.getId() + ",";
                }

                int length = ids.length();
                ids = ids.substring(0, length - 1);

                exchangeCoupon(couponCode, ids, queryType);

                break;
            default:
                break;
        }
        // Every branch that reaches the end of the switch is tracked once here.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Resets the shared query state. Setting the text also fires the text watcher, which disables
     * search and hides the clear button.
     */
    private void clearInput() {
        codeEditText.setText("");
        couponCode = "";
        this.queryType = 0;
        container.setVisibility(View.INVISIBLE);
        confirmButton.setEnabled(false);
    }

    private void exchangeCoupon(String code, String ids, int queryType) {
        // Blocks repeat submits until a response or error arrives; both callbacks turn the button
        // back on.
        confirmButton.setEnabled(false);

        ZXSubscriber<BaseResponse> subscriber = new ZXSubscriber<BaseResponse>(activityContext) {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                confirmButton.setEnabled(true);
                // Code 1 means success and resets the screen. Code 0 with an empty message is
                // shown as "already redeemed". Otherwise the used-code message is translated, any
                // other message is shown as received, and a null message shows a generic failure.
                if (response.getCode() == 1) {
                    App.getInstance().showToastIcon("兑换成功", 0);
                    clearInput();
                } else if (response.getCode() == 0 && TextUtils.isEmpty(response.getMsg())) {
                    App.getInstance().showToastIcon("您已兑换过该课程\n请选择其他课程兑换", 0);
                } else {
                    if (response.getMsg() != null) {
                        if ("coupon had been used".equals(response.getMsg())) {
                            App.getInstance().showToastIcon("您的兑换码已经使用", 0);
                        } else {
                            App.getInstance().showToastIcon(response.getMsg(), 0);
                        }
                    } else {
                        App.getInstance().showToastIcon("兑换失败", 0);
                    }
                }

                //神策-兑换码兑换
                HashMap<String, Object> properties = new HashMap<>();
                // Sent after every server response; only code 1 counts as a success, and network
                // errors send nothing.
                properties.put("兑换结果", response.getCode() == 1 ? "兑换成功" : "兑换失败");
                SensorsTracker.INSTANCE.trackEventWithProps(CouponActivity.this, "兑换码兑换", properties);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                confirmButton.setEnabled(true);
            }
        };

        couponApi.useCoupon(code, ids, queryType)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard opened in initViews whenever the screen is left; onStop does the
        // same.
        KeyboardUtil.hideKeyboardFromView(codeEditText, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtil.hideKeyboardFromView(codeEditText, this);
    }
}
