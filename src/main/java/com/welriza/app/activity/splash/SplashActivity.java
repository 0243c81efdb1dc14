/*
 * Decides where the app goes on launch: a deep link target, the user guide, a cached splash ad or
 * the tab page. onCreate calls handleLaunchIntent, which either opens a deep link and finishes or
 * starts startSplashFlow. That flow starts a short countdown whose onFinish picks the next screen
 * from stored preferences and the per-subject ad cache. fetchSplashAd fills that cache from the
 * server, keyed by subject, and the countdown reads it and passes the JSON to PosterActivity. The
 * static install-tracking helpers send an install event carrying the download channel to Sensors
 * analytics.
 */
package com.welriza.app.activity.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.payment.order.CartFeatureFlags;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.cart.CartSwitchResponse;
import com.welriza.app.bean.class_center.AdResponse;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.AppUtil;
import com.welriza.app.util.ChannelUtils;
import com.welriza.app.util.DeepLinkHelper;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.google.gson.Gson;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import api.CartApi;
import api.ClassCenterApi;

import prefs.PrefKeys;

/**
 * 欢迎页
 *
 */
public class SplashActivity extends BaseActivity {


    /**
     * Empty override; this screen does nothing when BaseActivity reports data ready.
     */
    @Override
    public void initData() {
    }

    /**
     * The three flags are read when the countdown starts, not when it ends, so preference changes
     * during the delay do not change the route.
     */
    private void startCountdown(long delayMillis){
        boolean hasEntered = PreferenceUtil.getBoolean2(this, PrefKeys.HAS_ENTERED, false);
        boolean needsUserGuide = PreferenceUtil.getBoolean2(this, PrefKeys.NEEDS_USER_GUIDE, true);
        boolean hasSplashAd = PreferenceUtil.getBoolean2(this, PrefKeys.HAS_SPLASH_AD, false);
        countDownTimer = new CountDownTimer(delayMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Only users who no longer need the guide and have the splash-ad flag set can see
                // an ad; everyone else goes to the user guide.
                if (!needsUserGuide && hasSplashAd) {
                    String subject = SubjectManager.getCurrentSubject().getSubject();
                    // A subject of "none" falls back to "phy", so the lookup uses key
                    // "splash_ad_cache_phy".
                    if ("none".equals(subject.toLowerCase())) {
                        subject = "phy";
                    }
                    String adCacheKey = PreferenceUtil.getStringOrNull(SplashActivity.this, "splash_ad_cache_" + subject.toLowerCase());
                    // No cached JSON for this subject means there is no ad, so the tab page opens
                    // directly.
                    if (null == adCacheKey || adCacheKey.isEmpty()) {
                        PageRouter.routeUrl(SplashActivity.this, PageRouter.routeNames.get("tab"), new HashMap<String, Object>());
                        finish();
                    } else {
                        PosterActivity.launch(SplashActivity.this, adCacheKey);
                        // The entry is reset with an empty value through putStringIfNotEmpty; how
                        // that method treats empty input decides whether the same ad shows again
                        // on the next launch.
                        PreferenceUtil.putStringIfNotEmpty(activityContext, "splash_ad_cache_" + subject.toLowerCase(), "");
                        finish();
                    }
                } else {
                    UserGuideActivity.launch(SplashActivity.this);
                    finish();
                }
            }
        }.start();
    }

    private void fetchSplashAd() {
        ApiClient.getApiRetrofit()
                .create(ClassCenterApi.class)
                .getSingleAd(4)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AdResponse>() {


                    @Override
                    public void onNext(AdResponse adResponse) {
                        super.onNext(adResponse);
                        // Only a response with an ad and code 1 is cached, under the ad's own
                        // subject, so an ad for one subject does not overwrite another subject's
                        // entry.
                        if (adResponse != null && adResponse.getAd() != null && adResponse.getCode() == 1) {
                            String adCacheKey = "splash_ad_cache_" + adResponse.getAd().getSubject_type();
                            System.out.println("PosterActivity 0 " + adCacheKey);
                            String gson = new Gson().toJson(adResponse.getAd());
                            // The whole key is lowercased, so a subject type of "PHY" lands on
                            // "splash_ad_cache_phy", the same key the countdown builds.
                            PreferenceUtil.putStringIfNotEmpty(activityContext, adCacheKey.toLowerCase(), gson);
                            PreferenceUtil.putBoolean2(activityContext, PrefKeys.HAS_SPLASH_AD, true);
                        } else {
                            // Any other response resets the current subject's entry, using the
                            // same "none" to "phy" fallback as the countdown.
                            String subject = SubjectManager.getCurrentSubject().getSubject();
                            if ("none".equals(subject.toLowerCase())) {
                                subject = "phy";
                            }
                            PreferenceUtil.putStringIfNotEmpty(activityContext, "splash_ad_cache_" + subject.toLowerCase(), "");
                            PreferenceUtil.putBoolean2(activityContext, PrefKeys.HAS_SPLASH_AD, false);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    // Errors are ignored, which leaves any previously cached ad in place.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void fetchCartSwitch() {
        ApiClient.getApiRetrofit()
                .create(CartApi.class)
                .getCartSwitch()
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CartSwitchResponse>() {
                    @Override
                    public void onNext(CartSwitchResponse response) {
                        super.onNext(response);
                        CartFeatureFlags.featureEnabled = response.cart_switch == 1;
                        CartFeatureFlags.unionEnabled = response.cart_switch_union == 1;
                    }

                    // As for the advert, a failed fetch is not shown; the switches stay off.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Countdown length in milliseconds before the splash screen is left: 1 s normally and 2 s for
     * the Google Play build.
     */
    private static final int DELAY = 1000;
    private static final int InReviewDELAY = 1000 * 2;

    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first open the flag is cleared; both branches then continue with handleLaunchIntent.
        if (PreferenceUtil.getBoolean2(this, PrefKeys.FIRST_OPEN, true)) {
            PreferenceUtil.putBoolean2(this, PrefKeys.FIRST_OPEN, false);
            handleLaunchIntent();
        } else {
            handleLaunchIntent();
        }
    }

    private void handleLaunchIntent(){
        // A deep link is followed only when the intent was not relaunched from recents. Reopening
        // the app from history therefore does not replay the link and runs the normal splash flow
        // instead.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && DeepLinkHelper.INSTANCE.isDeepLink(getIntent())) {
            DeepLinkHelper.INSTANCE.openDeepLink(SplashActivity.this, getIntent());
            finish();
        } else {
            startSplashFlow();
        }
    }

    private void startSplashFlow() {
        int launchCount = PreferenceUtil.getInt(this, PrefKeys.LAUNCH_COUNT, 0);
        PreferenceUtil.putInt2(this, PrefKeys.LAUNCH_COUNT, launchCount + 1);

        if (App.getInstance().isForGooglePlay()) {
            startCountdown(InReviewDELAY);
        } else {
            startCountdown(DELAY);
        }

        // A value of -1 means the flag was never stored; it is set to 1 once and left alone
        // afterwards.
        if (PreferenceUtil.getInt(this, PrefKeys.INITIALIZED_FLAG, -1) == -1){
            PreferenceUtil.putInt2(this, PrefKeys.INITIALIZED_FLAG, 1);
        }
        // Runs after the countdown has started; the countdown's onFinish reads the current subject
        // only when it fires.
        SubjectManager.refreshSubjects();
        fetchSplashAd();
        fetchCartSwitch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling prevents onFinish from launching another screen after this one is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Requests storage and camera permissions. Each denial callback shows a PermissionDialog whose
     * cancel button dismisses it and continues through handleLaunchIntent, so the launch goes on
     * without the permissions.
     */
    @Deprecated
    private void requestPermissions() {
        com.permissionx.guolindev.PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .onExplainRequestReason(new com.permissionx.guolindev.callback.ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        final PermissionDialog permissionDialog = new PermissionDialog(SplashActivity.this, "权限申请", deniedList);
                        permissionDialog.show();
                        permissionDialog.withNegativeText("取消");
                        permissionDialog.withPositiveText("好的");
                        permissionDialog.withNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                permissionDialog.dismiss();
                                handleLaunchIntent();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        // A list of three means every requested permission was denied, which gets
                        // the combined tip; otherwise a storage denial takes priority over a
                        // camera denial.
                        if (deniedList.size() == 3) {
                            permissionDialog.withContent(getString(R.string.permission_tip));
                        } else if (deniedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissionDialog.withContent(getString(R.string.permission_storage_tip1));
                        } else if (deniedList.contains(Manifest.permission.CAMERA)) {
                            permissionDialog.withContent(getString(R.string.permission_camera_tip1));
                        }
                        scope.showRequestReasonDialog(permissionDialog);
                    }
                }).onForwardToSettings(new com.permissionx.guolindev.callback.ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                final PermissionDialog permissionDialog = new PermissionDialog(SplashActivity.this, "权限申请", deniedList);
                permissionDialog.show();
                permissionDialog.withNegativeText("取消");
                // This callback receives a ForwardScope and shows the dialog through
                // showForwardToSettingsDialog, with the positive button labelled for settings.
                permissionDialog.withPositiveText("设置");
                permissionDialog.withNegativeClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        handleLaunchIntent();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                if (deniedList.size() == 3) {
                    permissionDialog.withContent(getString(R.string.permission_tip));
                } else if (deniedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionDialog.withContent(getString(R.string.permission_storage_tip1));
                } else if (deniedList.contains(Manifest.permission.CAMERA)) {
                    permissionDialog.withContent(getString(R.string.permission_camera_tip1));
                }

                scope.showForwardToSettingsDialog(permissionDialog);
            }
        }).request(new com.permissionx.guolindev.callback.RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                // This callback continues the launch only when everything is granted; a partial
                // denial relies on the dialogs' cancel buttons above.
                if (allGranted) {
                    handleLaunchIntent();
                }
            }
        });
    }


    /**
     * 追踪安装信息,针对手机SDK版本进行不同的处理
     */
    public static void trackInstall(Context context) {
        //android 6.0之后
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断用户是否赋给了权限
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // When READ_PHONE_STATE is not granted, the device id is compared with the last
                // tracked one and stored when it differs; the install event is sent on every
                // branch.
                String deviceId = AppUtil.getDeviceId(context);

                if (!deviceId.equalsIgnoreCase(PreferenceUtil.getStringWithDefault(context, PrefKeys.TRACKED_DEVICE_ID, ""))) {
                    trackAppInstallEvent(context);
                    PreferenceUtil.putStringIfNotEmpty(context, PrefKeys.TRACKED_DEVICE_ID, deviceId);
                } else {
                    trackAppInstallEvent(context);
                }
            } else {
                trackAppInstallEvent(context);
            }
        } else {
            trackAppInstallEvent(context);
        }
    }

    /**
     * 发送安装信息
     */
    public static void trackAppInstallEvent(Context context) {
        try {
            JSONObject properties = new JSONObject();
            // The channel goes into the DownloadChannel property. Any exception, such as a failed
            // JSON put, is printed and the event is skipped.
            String channel = ChannelUtils.getChannel(context);
            properties.put("DownloadChannel", channel);
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 triggers the install event whatever the grant results are.
        if (requestCode == 100) {
            trackAppInstallEvent(this);
        }
    }

}
