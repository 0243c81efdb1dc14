/*
 * A FlutterBoost container activity that reads a status bar style and a page path from its intent
 * extras when it is created. It registers itself with AppExitUtil for as long as it lives. Payment
 * and login results coming back to it are repacked into a map under "_flutter_result_" before
 * FlutterBoost receives them. An intent with action "exit" closes it. The "tab" page and
 * permission request 100 trigger install tracking.
 */
package com.welriza.app.activity.flutter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.welriza.app.activity.splash.SplashActivity;
import com.welriza.app.util.AppExitUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.StatusBarHelper;
import com.pingplusplus.android.Pingpp;

import io.flutter.embedding.android.FlutterActivity;

import java.util.HashMap;

public class FlutterBoostActivity extends com.idlefish.flutterboost.containers.FlutterBoostActivity {

    private static final String TAG = "FlutterBoostActivity";
    /**
     * -1 stays in place when the intent has no "status_bar" extra.
     */
    private int statusBarStyle = -1;
    public static final int REQUEST_CODE_LOGIN = 10001;
    /**
     * Empty when the extra is absent; "tab" marks the page that triggers install tracking.
     */
    public String pagePath = "";

    private void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            statusBarStyle = intent.getExtras().getInt("status_bar", statusBarStyle);
            pagePath = intent.getExtras().getString("path", "");
        }
    }

    /**
     * Builds a new-engine launch intent that targets this subclass instead of the plain
     * FlutterActivity.
     */
    public static FlutterActivity.NewEngineIntentBuilder withNewEngine() {
        return new FlutterActivity.NewEngineIntentBuilder(FlutterBoostActivity.class);
    }

    public void applyStatusBarMode() {
        StatusBarHelper.setStatusBarStyle(this, statusBarStyle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("flutterBoost------>onActResult:" + requestCode + "--resultCode:" + resultCode + "--data:" + data);
        Intent intent;
        // A null data intent is replaced by an empty Intent before being passed on.
        HashMap map = new HashMap();
        if (data == null) {
            intent = new Intent();
        } else {
            intent = data;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String pay_result, error_msg, extra_msg;
                String cookies;
                boolean isLogin;
                // Payment result: its three strings, defaulting to empty, are copied into the map
                // and sent in a fresh Intent that carries only that map.
                if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {//支付回调
                    //支付页面返回处理
                    pay_result = bundle.getString("pay_result", "");
                    error_msg = bundle.getString("error_msg", "");
                    extra_msg = bundle.getString("extra_msg", "");
                    map.put("pay_result", pay_result);
                    map.put("error_msg", error_msg);
                    map.put("extra_msg", extra_msg);
                    intent = new Intent();
                    intent.putExtra("_flutter_result_", map);
                } else if (requestCode == REQUEST_CODE_LOGIN) {//登录回调
                    cookies = bundle.getString("cookies", "");
                    isLogin = bundle.getBoolean("isLogin", false);
                    map.put("cookies", cookies);
                    map.put("isLogin", isLogin);
                    intent = new Intent();
                    intent.putExtra("_flutter_result_", map);
                }
            }
        }
        // For other request codes, or when data has no extras, the original data intent is passed
        // on unchanged.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so AppExitUtil only holds live instances.
        AppExitUtil.addActivity(this);
        parseIntentExtras();
        // Must follow parseIntentExtras, because statusBarStyle is only known after that call.
        applyStatusBarMode();
        if ("tab".equals(pagePath)) {
            SplashActivity.trackInstall(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppExitUtil.removeActivity(this);
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        if (null == intent) return;

        String action = intent.getAction();
        // A relaunch with action "exit" closes this container.
        if (action != null && action.equals("exit")) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            SplashActivity.trackAppInstallEvent(this);
        }
    }

}
