/*
 * Shows the user's quark balance and opens the detail, recharge and withdraw screens. onResume
 * fetches the user through UserRepository on every return to the screen and caches the result in
 * userInfo. The recharge and withdraw handlers need that cached value and do nothing until it
 * exists, while the balance text shows "--" until the first fetch succeeds.
 */
package com.welriza.app.activity.payment.quark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.repository.RepositoryCallback;
import com.welriza.app.repository.UserRepository;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.dialog.QuarkSupportDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.UserApi;

public class QuarkManageAty extends BaseActivity implements View.OnClickListener {

    private UserApi userApi = ApiClient.getApiRetrofit().create(UserApi.class);

    private UserInfo userInfo;
    private boolean refreshing;

    private TextView quarkText;


    public static void start(Context context) {
        Intent intent = new Intent(context, QuarkManageAty.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack, clearing the
        // activities above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void applyDefaultStatusBar() {
        com.jaeger.library.StatusBarUtil.setColor(this, Color.parseColor("#606573"), 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quark_manage);

        initViews();
    }

    private void initViews() {
        quarkText = (TextView) findViewById(R.id.tv_quark);
        quarkText.setText("--");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_support).setOnClickListener(this);

        findViewById(R.id.tv_detail).setOnClickListener(this);

        findViewById(R.id.tv_recharge).setOnClickListener(this);

        findViewById(R.id.tv_withdraw).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume shows a balance that changed on a recharge or withdraw screen
        // when the user returns.
        refreshing = false;

        loadUserInfo();
    }

    private void loadUserInfo() {
        UserRepository.getInstance().fetch(this, true, new RepositoryCallback<UserInfo>() {
            @Override
            public void onError(Throwable t) {
                // A failure is only logged, so the previous balance text and userInfo stay as they
                // were.
                if (t != null && t.getMessage() != null) {
                    LogUtil.error(t.getMessage());
                }
            }

            @Override
            public void onSuccess(UserInfo result) {
                userInfo = result;
                // Concatenating with an empty string turns the count into text for setText; the
                // same value is passed to App.setRouteIndex.
                quarkText.setText("" + result.getQuark());
                App.getInstance().setRouteIndex(result.getQuark());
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

            case R.id.iv_support:
                QuarkSupportDialog dialog = new QuarkSupportDialog(this);
                dialog.show();
                break;

            case R.id.tv_recharge:
                // With no user loaded yet the tap is ignored, because the balance handed to the
                // next screen comes from userInfo.
                if (userInfo == null) {
                    break;
                }
                SensorsTracker.INSTANCE.trackEventByName(this, "夸克管理_充值_点击");
                QuarkRechargeAty.start(QuarkManageAty.this.activityContext, ""+userInfo.getQuark());
                break;

            case R.id.tv_withdraw:
                if (userInfo == null) {
                    break;
                }
                // A withdraw count of zero or less shows a toast and stays on this screen without
                // tracking the event.
                if (userInfo.getWithdraw_num() <= 0) {
                    App.getInstance().showToastIcon("每月可提现一次，请下月再试", 0);
                    break;
                }
                SensorsTracker.INSTANCE.trackEventByName(this, "夸克管理_提现_点击");
                QuarkWithdrawAty.start(activityContext, "" + userInfo.getQuark());
                break;

            case R.id.tv_detail:
                QuarkDetailAty.start(activityContext);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
