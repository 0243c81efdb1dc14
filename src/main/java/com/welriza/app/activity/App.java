/*
 * Holds the process-wide Application object: onCreate stores it in a static field that getInstance
 * returns, then sets up the downloader, the analytics and push SDKs (only once privacy is
 * accepted) and FlutterBoost routing. Login state, user id and token are read back from
 * preferences on each call, and the current user's record is queried through UserInfoDao on each
 * call, so none of the user data is cached in memory. It also keeps a list of network listeners, a
 * few runtime fields set by other screens, and toast helpers.
 */
package com.welriza.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.liulishuo.filedownloader.FileDownloader;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.welriza.app.activity.live.live_play.NetTypeListener;
import com.welriza.app.bean.NetType;
import com.welriza.app.bean.live.Expression;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.ZhixinToast;

import java.util.ArrayList;
import java.util.List;

import prefs.PrefKeys;

/**
 * Application：全局单例，保存登录用户、隐私同意、构建类型、网络监听等全局状态。
 */
public class App extends Application {
    /**
     * Set in onCreate; getInstance returns null before that, and getProcessName dereferences it,
     * so both only work once the Application has been created.
     */
    private static App instance;

    /**
     * Screens add and remove themselves here; notifyNetworkChanged passes each NetType to them in
     * the order they were added.
     */
    private final List<NetTypeListener> networkListeners = new ArrayList<>();
    /**
     * Created on the first showToastIcon call and reused by every later call.
     */
    private ZhixinToast zhixinToast;
    /** 直播播放器是否全屏 */
    private boolean online;
    private boolean inLiveRoom;
    /** 夸克余额 */
    private int routeIndex;
    /** 登录页预填的手机号 */
    private String authToken;

    public static App getInstance() {
        return instance;
    }

    /**
     * Scans the running processes for the given pid; returns null when there is no
     * ActivityManager, the process list is null, or no entry has that pid.
     */
    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so code running inside the calls below can already
        // reach App.getInstance().
        instance = this;
        // FileDownloader (资料下载) needs its context before the first task
        FileDownloader.setup(this);
        // With the disclaimer not yet agreed, the analytics and push SDKs stay off until something
        // calls initAnalyticsSdks.
        if (isPrivacyAccepted()) {
            initAnalyticsSdks();
        }
        setupFlutterBoost();
    }

    /**
     * Flutter 页面打开的路由（原生页面或新的 Flutter 容器）都交给 PageRouter，从当前页面打开以便结果返回给它
     */
    private void setupFlutterBoost() {
        FlutterBoost.instance().setup(this, new FlutterBoostDelegate() {
            @Override
            public void pushNativeRoute(FlutterBoostRouteOptions options) {
                routeFromFlutter(options);
            }

            @Override
            public void pushFlutterRoute(FlutterBoostRouteOptions options) {
                routeFromFlutter(options);
            }
        });
    }

    /**
     * Opens the page from FlutterBoost's current activity so PageRouter can deliver the result to
     * it; with no current activity the application context is used instead.
     */
    private void routeFromFlutter(FlutterBoostRouteOptions options) {
        Activity current = FlutterBoost.instance().currentActivity();
        PageRouter.routeUrlForResult(current != null ? current : this, options.pageName(), options.arguments(), options.requestCode());
    }

    /**
     * 同意隐私政策后才初始化统计与推送 SDK
     */
    public void initAnalyticsSdks() {
        SAConfigOptions options = new SAConfigOptions("");
        SensorsDataAPI.startWithConfigOptions(this, options);
        PushServiceFactory.init(this);
        // The callback is empty, so both a successful push registration and a failed one are
        // ignored.
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    /**
     * debuggable 的安装包视为非正式包：服务器地址可在设置中切换
     */
    public boolean isReleaseBuild() {
        // FLAG_DEBUGGABLE is one bit of ApplicationInfo.flags; masking gives 0 for a
        // non-debuggable package, so a release package returns true and a debuggable one false.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public boolean isForGooglePlay() {
        return "googleplay".equals(com.welriza.app.AppConfig.FLAVOR);
    }

    public boolean isPrivacyAccepted() {
        return PreferenceUtil.getBooleanOrFalse(this, PrefKeys.DISCLAIMER_AGREED);
    }

    public boolean isLogin() {
        return PreferenceUtil.getBooleanOrFalse(this, PrefKeys.IS_LOGIN);
    }

    public String getCurrentUserId() {
        return PreferenceUtil.getStringWithDefault(this, PrefKeys.USER_ID, "");
    }

    public String getUserToken() {
        return PreferenceUtil.getStringWithDefault(this, PrefKeys.TOKEN, "");
    }

    /**
     * @return 当前登录用户，未登录时为 null
     */
    public UserInfo getCurrentUserInfo() {
        // Both the login flag and a non-empty stored user id are required; if either is missing
        // this returns null without touching the database. A new UserInfoDao is made per call, so
        // each getter below runs its own query.
        String userId = getCurrentUserId();
        if (!isLogin() || TextUtils.isEmpty(userId)) {
            return null;
        }
        return new UserInfoDao(this).queryByUserId(userId);
    }

    public String getUserMobile() {
        UserInfo info = getCurrentUserInfo();
        // With no user record it returns the mobile stored under the "user_mobile" preference, or
        // "" when that is unset.
        return info == null ? PreferenceUtil.getStringWithDefault(this, "user_mobile", "") : info.getMobile();
    }

    public int getUserRole() {
        UserInfo info = getCurrentUserInfo();
        // Returns 0 when there is no current user, so isTeacher is false then.
        return info == null ? 0 : info.getRole();
    }

    public String getRealName() {
        UserInfo info = getCurrentUserInfo();
        return info == null ? "" : info.getReal_name();
    }

    public boolean isTeacher() {
        // True only when the stored role equals 2.
        return getUserRole() == 2;
    }

    /**
     * 个人信息是否已完善
     */
    public void setGuideShown(boolean complete) {
        // Writes the "profile_complete" preference that isGuideShown reads back; isGuideShown is
        // false until this has stored true.
        PreferenceUtil.putBoolean2(this, "profile_complete", complete);
    }

    public boolean isGuideShown() {
        return PreferenceUtil.getBooleanOrFalse(this, "profile_complete");
    }

    /**
     * 登录失效时清除用户相关的偏好设置
     */
    public void clearUserPrefs() {
        // Resets the login flag, the token key and value, and the user id; afterwards isLogin is
        // false and getCurrentUserInfo returns null.
        PreferenceUtil.putBoolean2(this, PrefKeys.IS_LOGIN, false);
        PreferenceUtil.setLoggedIn(this, false);
        PreferenceUtil.putString2(this, "tokenKey", "");
        PreferenceUtil.putString2(this, "tokenValue", "");
        PreferenceUtil.putString2(this, PrefKeys.USER_ID, "");
    }

    /**
     * 分享链接用的网页地址
     */
    public String getWebBaseUrl() {
        return ApiClient.WWW_HOST;
    }

    public Expression getEmojiExpressions() {
        String json = PreferenceUtil.getStringWithDefault(this, PrefKeys.EXPRESSION_DATA, "");
        // An empty stored string skips parsing; a malformed one is not caught here, so Gson's
        // exception reaches the caller.
        Expression expression = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Expression.class);
        // With nothing stored, or a stored string that parses to null, the result is an Expression
        // parsed from an empty "expression" array.
        return expression == null ? new Gson().fromJson("{\"expression\":[]}", Expression.class) : expression;
    }

    public Activity getCurrentActivity() {
        return ScreenManager.getInstance().currentActivity();
    }

    public void addNetworkListener(NetTypeListener listener) {
        networkListeners.add(listener);
    }

    public void removeNetworkListener(NetTypeListener listener) {
        networkListeners.remove(listener);
    }

    public void notifyNetworkChanged(NetType netType) {
        // Iterating over a copy lets a listener remove itself or add another from inside
        // onNetTypeChanged without a ConcurrentModificationException; such changes take effect
        // from the next notification.
        for (NetTypeListener listener : new ArrayList<>(networkListeners)) {
            listener.onNetTypeChanged(netType);
        }
    }

    /**
     * This field and the next three live only in memory: they are not written to preferences and
     * reset when the process restarts.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setInLiveRoom(boolean inLiveRoom) {
        this.inLiveRoom = inLiveRoom;
    }

    public void setRouteIndex(int routeIndex) {
        this.routeIndex = routeIndex;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Null until setAuthToken has been called in this process.
     */
    public String getAuthToken() {
        return authToken;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int msg) {
        // The resource id is resolved to text here and shown as a short toast.
        showToast(getString(msg));
    }

    public void showToastIcon(String msg, @DrawableRes int icon) {
        // Created lazily on the first call and then reused for every later icon toast.
        if (zhixinToast == null) {
            zhixinToast = new ZhixinToast(this);
        }
        zhixinToast.show(msg, icon).show();
    }

    public void showToastIcon(@StringRes int msg, @DrawableRes int icon) {
        showToastIcon(getString(msg), icon);
    }
}
