/*
 * Hosts the user settings screen: three preference switches (play video over mobile data, download
 * video over mobile data, push messages), a debug-only dark theme switch, cache size and cleanup,
 * sharing, logout, update checking and links to other account pages. initViews binds views and
 * click handlers, then loadSettings restores switch states from PreferenceUtil before any change
 * listener is attached, so restoring fires no dialogs or push calls. After that one listener
 * handles every switch and persists choices, while onClick dispatches all row taps by view id.
 * Background cache and network work goes through RxJava with bindToLifecycle, so results are
 * dropped once the activity is torn down.
 */
package com.welriza.app.activity.user.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.ZxPdfViewerAty;
import com.welriza.app.activity.user.delivery.DeliveryListAty;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.update.UpdateBean;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.function.update.UpdateChecker;
import com.welriza.app.function.update.UpdateService;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.AppUtil;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.welriza.app.widget.dialog.UpdateDialog;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.UMShareAPI;

import api.AuthApi;
import api.UserApi;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePalApplication;

import prefs.PrefKeys;

import rx.Observable;
import rx.Subscriber;

import cache.ExternalCacheManager;
import cache.InternalCacheManager;

/**
 * Implements View.OnClickListener itself so every tappable row shares the single onClick
 * dispatcher below.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";
    /**
     * Preference keys under which the switch states are stored through PreferenceUtil;
     * loadSettings reads them back with the defaults false, false and true.
     */
    public static final String KEY_WATCH_VIDEO_BY_PHONE_NET = "watch_video_by_phone_net";
    public static final String KEY_DOWNLOAD_VIDEO_BY_PHONE_NET = "download_video_by_phone_net";
    public static final String KEY_PUSH_MESSAGE = "push_message";
    private TitleBar titleBar;
    private TextView changePwdText;
    private Switch watchVideoSwitch;
    private Switch downloadVideoSwitch;
    private Switch notificationSwitch;
    private Switch darkThemeSwitch;
    // 100: default theme, 101: dark theme
    private int currentTheme = PreferenceUtil.getInt(LitePalApplication.getContext(), "CURRENT_THEME",
            100);
    private TextView aboutText;
    private RelativeLayout clearCacheLayout;
    private TextView shareText;
    private TextView logoutText;
    private TextView cacheSizeText;
    private TextView checkUpdateText;
    private TextView versionNameText;
    private View darkThemeContainer;
    private TextView recordText;
    
    /**
     * Built once per activity instance from the shared Retrofit client; only the logout
     * confirmation uses it.
     */
    private AuthApi accountService = ApiClient.getApiRetrofit().create(AuthApi.class);

    /**
     * Shared by all four switches and told apart by view id. It is attached only after the saved
     * states are applied, so it sees user changes and the programmatic reverts done inside it,
     * which re-enter it with the opposite value.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // Theme codes are 100 for the default and 101 for dark; the value is saved under
                // CURRENT_THEME, which the currentTheme field reads when an instance is created.
                case R.id.switch_darktheme:
                    if (isChecked) {
                        currentTheme = 101;
                    } else {
                        currentTheme = 100;
                    }
                    PreferenceUtil.putInt2(LitePalApplication.getContext(), "CURRENT_THEME", currentTheme);
                    // recreate() builds a new instance that reads the saved code again and
                    // re-checks the switch in initViews, so the preference write must come first.
                    recreate();
                    break;
                case R.id.switch_watch_video:
                    // Turning mobile-data playback on needs confirmation; nothing is stored until
                    // the positive button is pressed, and turning it off is stored at once.
                    if (isChecked) {
                        new AlertDialog.Builder(SettingActivity.this)
                                .setTitle("提醒")
                                .setMessage(R.string.setting_hint_1)
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // isChecked is the captured listener argument, so this
                                        // always stores true here.
                                        PreferenceUtil.putBoolean2(SettingActivity.this, KEY_WATCH_VIDEO_BY_PHONE_NET, isChecked);
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Unchecking the switch runs the listener again with
                                        // isChecked false, which takes the else branch and stores
                                        // false, so preference and switch stay in step.
                                        watchVideoSwitch.setChecked(false);
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .show();
                    } else {
                        PreferenceUtil.putBoolean2(SettingActivity.this, KEY_WATCH_VIDEO_BY_PHONE_NET, isChecked);
                    }
                    break;
                // Same confirm-before-enable flow as the playback switch, stored under the
                // download key.
                case R.id.switch_download_video:
                    if (isChecked) {
                        new AlertDialog.Builder(SettingActivity.this)
                                .setTitle("提醒")
                                .setMessage(R.string.setting_hint_1)
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        PreferenceUtil.putBoolean2(SettingActivity.this, KEY_DOWNLOAD_VIDEO_BY_PHONE_NET, isChecked);
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Re-enters the listener with false, which stores false
                                        // for the download key.
                                        downloadVideoSwitch.setChecked(false);
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .show();
                    } else {
                        PreferenceUtil.putBoolean2(SettingActivity.this, KEY_DOWNLOAD_VIDEO_BY_PHONE_NET, isChecked);
                    }
                    break;
                case R.id.switch_notification:
                    // The preference follows the push SDK's result, not the switch: it is written
                    // only in onSuccess, and a failed call flips the switch back.
                    if (isChecked) {
                        PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                PreferenceUtil.putBoolean2(SettingActivity.this, KEY_PUSH_MESSAGE,
                                        isChecked);
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                // The listener is detached while the switch is restored, so no
                                // opposite request is issued.
                                notificationSwitch.setOnCheckedChangeListener(null);
                                notificationSwitch.setChecked(false);
                                notificationSwitch.setOnCheckedChangeListener(checkedChangeListener);
                            }
                        });
                    } else {
                        // Mirror of the enable path: false is stored only once the channel reports
                        // it is closed.
                        PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                PreferenceUtil.putBoolean2(SettingActivity.this, KEY_PUSH_MESSAGE,
                                        isChecked);
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                // The switch is restored to on with the listener detached, so no
                                // turn-on request is sent.
                                notificationSwitch.setOnCheckedChangeListener(null);
                                notificationSwitch.setChecked(true);
                                notificationSwitch.setOnCheckedChangeListener(checkedChangeListener);
                            }
                        });
                    }
                    break;
            }
            // Runs for every switch id, including the dark theme case after recreate() has been
            // requested.
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must run before loadSettings, because loadSettings dereferences the switch and
        // text fields that initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        loadSettings();
    }

    private void clearCache() {
        // Both cache managers are cleared inside the Observable body, so the disk work runs on
        // whatever scheduler RxSchedulers.applySchedulers subscribes on, and the UI callback comes
        // after.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean isSuccess = InternalCacheManager.getInstance().clear();
                boolean isSuccessExternal = ExternalCacheManager.getInstance().clear();
                // Both clear() calls have already run before the && is evaluated, so a failure in
                // the internal cache does not skip clearing the external one; the result is true
                // only when both succeed.
                subscriber.onNext(isSuccess && isSuccessExternal);
                subscriber.onCompleted();
            }
        })
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The completion toast appears only when both clears succeeded; the size
                        // is reloaded either way, so a partial clear still shows the reduced
                        // figure.
                        if (aBoolean) {
                            App.getInstance().showToastIcon("清理完成", 0);
                        }
                        loadCacheSize();
                    }
                });
    }

    private void loadCacheSize() {
        // Sums the byte sizes reported by both cache managers and shows the total in megabytes in
        // cacheSizeText.
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long cacheSizeInternal = InternalCacheManager.getInstance().getCacheSize();
                long cacheSizeExternal = ExternalCacheManager.getInstance().getCacheSize();
                // A long sum; the two sizes are added before division, so the shown value covers
                // both caches.
                subscriber.onNext(cacheSizeInternal + cacheSizeExternal);
                subscriber.onCompleted();
            }
        })
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                        // The cast to float happens before dividing, keeping the fraction:
                        // 5,767,168 bytes gives 5.5 and is shown as "5.50MB", while 0 bytes shows
                        // "0.00MB".
                        String size = df.format((float) aLong / (1024 * 1024))
                                + "MB";//返回的是String类型的
                        cacheSizeText.setText(size);
                    }
                });
    }

    /**
     * Restores the three stored switches, attaches the shared listener to all four switches, fills
     * the version label and starts the first cache size load.
     */
    private void loadSettings() {
        boolean watchVideo = PreferenceUtil.getBoolean2(SettingActivity.this,
                KEY_WATCH_VIDEO_BY_PHONE_NET, false);
        boolean downloadVideo = PreferenceUtil.getBoolean2(SettingActivity.this,
                KEY_DOWNLOAD_VIDEO_BY_PHONE_NET, false);
        // Push messages default to on when nothing has been stored yet, unlike the two mobile-data
        // switches, which default to off.
        boolean pushMessage = PreferenceUtil.getBoolean2(SettingActivity.this,
                KEY_PUSH_MESSAGE, true);
        // These calls come before setOnCheckedChangeListener, so restoring a true value does not
        // open the confirmation dialog or call the push service.
        watchVideoSwitch.setChecked(watchVideo);
        downloadVideoSwitch.setChecked(downloadVideo);
        notificationSwitch.setChecked(pushMessage);
        watchVideoSwitch.setOnCheckedChangeListener(checkedChangeListener);
        downloadVideoSwitch.setOnCheckedChangeListener(checkedChangeListener);
        notificationSwitch.setOnCheckedChangeListener(checkedChangeListener);
        darkThemeSwitch.setOnCheckedChangeListener(checkedChangeListener);
        // Release builds show only the version name; other builds append the version code after a
        // space, for example "3.2.0 320".
        if (App.getInstance().isReleaseBuild()) {
            versionNameText.setText(AppUtil.getVersionName(this));
        } else {
            versionNameText.setText(AppUtil.getVersionName(this) + " " +
                    AppUtil.getVersionCode(this));
        }
        // Fills the cache size once per creation; clearCache refreshes it again after each
        // cleanup.
        loadCacheSize();
    }

    /**
     * Looks up every view, wires click handling to this activity and sets initial visibility; it
     * assigns no change listeners, so the setChecked call here triggers nothing.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("设置");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View view) {
                // The title bar's back action just finishes the activity; the right-hand click is
                // left empty.
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        changePwdText = (TextView)findViewById(R.id.tv_changepwd);
        watchVideoSwitch = (Switch)findViewById(R.id.switch_watch_video);
        downloadVideoSwitch = (Switch)findViewById(R.id.switch_download_video);
        notificationSwitch = (Switch)findViewById(R.id.switch_notification);
        darkThemeSwitch = (Switch)findViewById(R.id.switch_darktheme);
        aboutText = (TextView)findViewById(R.id.tv_about);
        clearCacheLayout = (RelativeLayout)findViewById(R.id.rl_clear_cache);
        shareText = (TextView)findViewById(R.id.tv_share);
        logoutText = (TextView)findViewById(R.id.tv_logout);
        cacheSizeText = (TextView)findViewById(R.id.tv_cachesize);
        checkUpdateText = (TextView)findViewById(R.id.tv_checkupdate);
        versionNameText = (TextView)findViewById(R.id.tv_versionname);
        recordText = (TextView)findViewById(R.id.tv_record);

        changePwdText.setOnClickListener(this);
        findViewById(R.id.tv_change_phone_number).setOnClickListener(this);
        findViewById(R.id.tv_bind_account).setOnClickListener(this);
        findViewById(R.id.tv_cancel_account).setOnClickListener(this);
        findViewById(R.id.tv_teacher).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        aboutText.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        checkUpdateText.setOnClickListener(this);
        findViewById(R.id.tv_video_download).setOnClickListener(this);
        recordText.setOnClickListener(this);
        // Checked from the theme code read at construction, before the listener exists, so
        // restoring dark mode does not call recreate() again and loop.
        darkThemeSwitch.setChecked(currentTheme == 101);
        // Builds for Google Play hide the whole check-update row, so its tap handler is never
        // reachable there.
        if(App.getInstance().isForGooglePlay()){
            findViewById(R.id.checkupdate_container).setVisibility(View.GONE);
        }
        darkThemeContainer = findViewById(R.id.darktheme_container);
        // The dark theme switch is shown only in non-release builds, yet it is still restored and
        // listened to in every build.
        darkThemeContainer.setVisibility(App.getInstance().isReleaseBuild() ? View.GONE : View
                .VISIBLE);
    }

    /**
     * Launches the screen with a plain Intent and no extras; the activity reads all of its state
     * from preferences.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Asks for external storage write permission and, only when it is granted, starts
     * UpdateService with the update's url; refusing leaves the update undone with no further
     * message.
     */
    private void requestStorageAndUpdate(final UpdateBean update) {
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        // Shown when the system allows an explanation; the negative button only
                        // dismisses, and the positive button is handled by the scope that displays
                        // the dialog.
                        final PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        // The storage-specific explanation text is added only when at least one
                        // permission is listed as denied; with an empty list the dialog keeps its
                        // default content.
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_update));
                        }
                        scope.showRequestReasonDialog(dialog);
                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                // Used once the permission can no longer be requested in place; its positive
                // button is labelled for opening settings, and the scope decides what that does.
                final PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                dialog.show();
                dialog.withNegativeText("取消")
                        .withPositiveText("设置")
                        .withNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                if (deniedList.size() != 0) {
                    dialog.withContent(getString(R.string.permission_storage_update));
                }
                scope.showForwardToSettingsDialog(dialog);
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                // The download starts only when every requested permission is granted; with a
                // single permission that means storage write was allowed.
                if(allGranted){
                    UpdateService.start(activityContext, update.url);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share SDK so shares started from the share dialog
        // can deliver their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Taps that FastClickUtil reports as too quick are still recorded by the tracker but
        // ignored otherwise, so double taps cannot open two pages or start two requests.
        if (FastClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()){
            case R.id.tv_changepwd:
                SensorsTracker.INSTANCE.trackEventByName(this, "设置_修改密码_点击");
                ResetPwdActivity.start(this);
                break;
            case R.id.tv_share:
                SensorsTracker.INSTANCE.trackEventByName(this, "设置_分享_点击");
                ShareContent content = new ShareContent();
                content.title = String.format("开罗尔在线");
                String leaderApply = PreferenceUtil.getString2(activityContext, "leader_check");
                // The summary embeds the string stored under "leader_check"; whatever it holds,
                // including null, is put into the %s slot.
                content.summary = String.format("[开罗尔在线]这里有%s和自主招生的一切!", leaderApply);
                content.targetUrl = App.getInstance().getWebBaseUrl();
                content.thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                ShareActionExecutor shareActionExecutor = new ShareActionExecutor(content);
                // The share content is handed to ShareActionExecutor, and ShareDialogHelper shows
                // the target picker that uses it.
                ShareDialogHelper.show(this, shareActionExecutor);
                break;
            case R.id.rl_clear_cache:
                SensorsTracker.INSTANCE.trackEventByName(this, "设置_清除缓存_点击");
                clearCache();
                break;
            case R.id.tv_teacher:
                BrowerActivity.start(this, "https://zt.school.example/teachers/");
                break;
            case R.id.tv_about:
                SensorsTracker.INSTANCE.trackEventByName(this, "设置_关于星河_点击");
                AboutActivity.start(this);
                break;
            case R.id.tv_logout:
                // Logging out needs confirmation; the cancel button only dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("退出登录")
                        .setMessage("是否确认退出登录？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                // The server logout request is bound to the activity lifecycle,
                                // and local state is cleared only in onNext, so a failed request
                                // leaves the user logged in locally.
                                accountService.logout()
                                        .compose(SettingActivity.this.bindToLifecycle())
                                        .compose(RxSchedulers.applySchedulers())
                                        .subscribe(new ZXSubscriber<String>(SettingActivity.this) {
                                            @Override
                                            public void onNext(String o) {
                                                super.onNext(o);
                                                // Two separate login markers are cleared, the
                                                // boolean under PrefKeys.LOGIN_FLAG and the flag
                                                // kept by setLoggedIn, so checks that read either
                                                // one see a logged-out user.
                                                PreferenceUtil.putBoolean2(SettingActivity.this, PrefKeys.LOGIN_FLAG, false);
                                                PreferenceUtil.setLoggedIn(SettingActivity.this, false);
                                                // Push is turned off on logout without touching
                                                // KEY_PUSH_MESSAGE; both outcomes are only logged.
                                                PushServiceFactory.getCloudPushService()
                                                        .turnOffPushChannel(new CommonCallback() {
                                                            @Override
                                                            public void onSuccess(String s) {
                                                                LogUtil.debug(TAG, "阿里推送 " +
                                                                        "关闭成功 " + s);
                                                            }

                                                            @Override
                                                            public void onFailed(String s, String s1) {
                                                                LogUtil.debug(TAG, "阿里推送 " +
                                                                        "关闭失败 " + s);
                                                            }
                                                        });
                                                PreferenceUtil.putBoolean2(SettingActivity.this, PrefKeys.USE_SPORTS_MODE, false);
                                                // Clears the cookies stored through putFlutterString
                                                // and resets the current subject to an empty string
                                                // before leaving the screen.
                                                PreferenceUtil.putFlutterString(SettingActivity.this, "cookies", null);
                                                SubjectManager.setCurrentSubject("");
                                                // Navigation happens last, after every local reset
                                                // above has been applied.
                                                MainActivity.startLogout(SettingActivity.this);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                            }
                                        });
                                // Dismissed right after subscribing, without waiting for the
                                // request to finish; the logout result is handled in the
                                // subscriber.
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .show();
                break;
            case R.id.tv_checkupdate:
                // The update result arrives in this subscriber; errors show a toast only when they
                // carry a message, and any other outcome is handled in onNext.
                UpdateChecker.checkUpdate(new Subscriber<UpdateBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null && e.getMessage() != null) {
                            LogUtil.error(TAG, "检查更新失败 " + e.getMessage());
                            App.getInstance().showToast("检查更新失败");
                        }
                    }

                    @Override
                    public void onNext(final UpdateBean update) {
                        // Only a response code of 1 is treated as valid; any other code, or a
                        // version_code of 0, ends the check silently with no toast.
                        if (update.getCode() != 1) {
                            return;
                        }
                        int oldVersionCode = AppUtil.getVersionCode(activityContext);
                        int newVersionCode = update.version_code;
                        if (newVersionCode == 0) {
                            return;
                        }
                        // The update becomes mandatory when the installed code is below
                        // must_update_code: installed 40, latest 42, minimum 41 makes it
                        // mandatory, while a minimum of 40 leaves it optional.
                        final boolean mustUpdate;
                        if (update.must_update_code > oldVersionCode) {
                            mustUpdate = true;
                        } else {
                            mustUpdate = false;
                        }
                        //如果各种条件满足，可以弹出更新
                        if (oldVersionCode < newVersionCode) {
                            // Reached only when the server's version_code is above the installed
                            // one; an equal or lower code shows the already-latest toast instead.
                            UpdateDialog updateDialog = new UpdateDialog(activityContext);
                            updateDialog.setCancelable(true);
                            updateDialog.setCanceledOnTouchOutside(true);
                            updateDialog.show();
                            // A mandatory update only relabels the cancel button; the dialog stays
                            // cancelable by back press and outside touch, and those paths do not
                            // run the exit below.
                            if (mustUpdate) {
                                updateDialog.setCancelText("退出");
                            }
                            // Escaped "\n" sequences in the server text become real line breaks,
                            // and surrounding whitespace is trimmed before display.
                            updateDialog.
                                    setTitle(update.version_name + "更新")
                                    .setContent(update.content.replace("\\n","\n")
                                            .trim())
                                    .setOnUpdateClickListener(new UpdateDialog.OnUpdateClickListener() {
                                        @Override
                                        public void onUpdate(Dialog dialog) {
                                            dialog.dismiss();
                                            // Downloading goes through the permission request, so
                                            // the file is fetched only after storage access is
                                            // granted.
                                            requestStorageAndUpdate(update);
                                        }
                                    })
                                    .setOnCancelClickListener(new UpdateDialog.OnCancelClickListener() {
                                        @Override
                                        public void onCancel(Dialog dialog) {
                                            dialog.dismiss();
                                            // cancelling a mandatory update leaves the app
                                            if (mustUpdate) {
                                                MainActivity.startExit(activityContext);
                                            }
                                        }
                                    });
                        } else {
                            App.getInstance().showToast("当前已是最新版本");
                        }

                    }
                });
                break;
            case R.id.tv_bind_account: //账号和安全
                BindAccountAty.start(this);
                break;
            case R.id.tv_change_phone_number:
                // Fetches fresh user info before opening the phone change page, because the
                // monthly limit is checked against the server's last-change time.
                ApiClient.getApiRetrofit().create(UserApi.class).getUserInfo()
                        .compose(RxSchedulers.applySchedulers())
                        .compose(bindToLifecycle())
                        .subscribe(new ZXSubscriber<UserInfo>(this){
                            @Override
                            public void onNext(UserInfo userInfo) {
                                super.onNext(userInfo);
                                // Only a response code of 1 is acted on; other codes do nothing
                                // here beyond what ZXSubscriber handles.
                                if (userInfo.getCode() == 1) {
                                    // A modify time of zero or less means no earlier change, so
                                    // the change page opens straight away.
                                    if (userInfo.getModify_mobile_at() > 0) {
                                        Calendar cal = Calendar.getInstance();
                                        // The server time is in seconds and is multiplied by 1000L
                                        // as a long, so large values cannot overflow int
                                        // arithmetic.
                                        cal.setTimeInMillis(userInfo.getModify_mobile_at() * 1000L);
                                        int modifyYear = cal.get(Calendar.YEAR);
                                        int modifyMonth = cal.get(Calendar.MONTH);
                                        cal.setTimeInMillis(System.currentTimeMillis());
                                        int nowYear = cal.get(Calendar.YEAR);
                                        int nowMonth = cal.get(Calendar.MONTH);
                                        // The limit is by calendar month in the device's default
                                        // time zone, not a 30-day window: a change on 31 January
                                        // blocks until 1 February, and a December change does not
                                        // block January because the years differ.
                                        if (nowYear == modifyYear && nowMonth == modifyMonth) {
                                            App.getInstance().showToast("您本月修改手机号的机会已用完，请下个月再试");
                                        } else {
                                            ChangePhoneNumberAty.start(SettingActivity.this);
                                        }
                                    } else {
                                        ChangePhoneNumberAty.start(SettingActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        });
                break;
            case R.id.tv_cancel_account:
                // Opens the account cancellation page by route name through PageRouter, passing an
                // empty parameter map.
                PageRouter.routeUrl(this, PageRouter.routeNames.get("accountCancel"), new HashMap<>(16));
                break;
            case R.id.rl_address:
                SensorsTracker.INSTANCE.trackEventByName(this, "设置_地址_点击");
                DeliveryListAty.start(this);
                break;
            case R.id.tv_video_download:  // 视频缓存设置
                VideoCacheSettingAty.start(this);
                break;
            case R.id.tv_record:
                // Opens the PDF viewer with a fixed title and a fixed document address; the
                // address is passed as it stands, already percent-encoded.
                ZxPdfViewerAty.startViewer(this, "备案公示", "https://static.school.example/docs/websiteinfo/pdf/%E7%BD%91%E6%A0%A1%E5%A4%87%E6%A1%88%E5%85%AC%E7%A4%BA.pdf");
                break;
        }
        // Reached for every handled and unhandled id, so each tap that passes the fast-click check
        // is tracked exactly once here.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
