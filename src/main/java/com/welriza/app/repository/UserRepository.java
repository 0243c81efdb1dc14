/*
 * Loads the user profile through a singleton that follows the same cache-then-network flow as the
 * learning map repository. The cached JSON copy is used unless a forced update is asked for;
 * otherwise the user API is called. A response with code 1 updates four stores: the route index on
 * the application object, the DataCache entry, the UserInfoDao database and an achievements
 * preference. Each outcome goes to the optional callback and to EventBus under EC_10006.
 */
package com.welriza.app.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DataCache;
import com.welriza.app.util.PreferenceUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import api.UserApi;

/**
 * 用户信息仓库
 */
public class UserRepository {
    private static UserRepository instance;
    public static UserRepository getInstance() {
        synchronized (UserRepository.class) {
            if (instance == null) {
                instance = new UserRepository();
            }
            return instance;
        }
    }

    private UserRepository() {
    }

    public void load(final Context context, final boolean forceUpdate) {
        fetch(context, forceUpdate, null);
    }

    /**
     * Guards against overlapping loads; a call made while it is set returns immediately with no
     * callback and no event.
     */
    private boolean loading;

    public void fetch(final Context context, final boolean forceUpdate, final RepositoryCallback<UserInfo> callback) {
        if (loading) {
            return;
        }
        loading = true;

        final String tag = TAG;
        final DataCache cache = DataCache.getInstance(context);
        final Gson gson = ApiClient.createGson();

        final String userInfoJson = cache.getString(tag);
        // A missing or empty cache entry, or forceUpdate, sends the request to the network.
        if (!TextUtils.isEmpty(userInfoJson) && !forceUpdate) {
            try {
                UserInfo userInfo = gson.fromJson(userInfoJson, UserInfo.class);
                if (callback != null) {
                    callback.onSuccess(userInfo);
                }
                EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10006, userInfo));
                loading = false;
            }catch (Exception e){
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e);
                }
                loading = false;
                EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10006, e));
            }
        } else {
            ApiClient.getApiRetrofit().create(UserApi.class)
                    .getUserInfo()
                    .compose(RxSchedulers.<UserInfo>applySchedulers())
                    .subscribe(new ZXSubscriber<UserInfo>(context) {
                        @Override
                        public void onNext(UserInfo userInfo) {
                            super.onNext(userInfo);
                            // Only code 1 counts as success, and only that case triggers caching
                            // and persistence.
                            if (userInfo.getCode() == 1) {
                                App.getInstance().setRouteIndex(userInfo.getQuark());
                                cache.putString(tag, gson.toJson(userInfo));
                                new UserInfoDao(context).saveOrUpdate(userInfo);
                                // Achievements are kept as separate JSON in preferences under
                                // "getAllAchievement", apart from the full profile cached above.
                                PreferenceUtil.putString2(context, "getAllAchievement", gson.toJson(userInfo.getGetAllAchievement()));
                                if (callback != null) {
                                    callback.onSuccess(userInfo);
                                }
                                // Reset after the callback, so a fetch started from within the
                                // callback is ignored.
                                loading = false;
                                EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10006, userInfo));
                            } else {
                                // On any code other than 1, the callback still gets onSuccess with
                                // the response, while EventBus subscribers get a Throwable
                                // "Failed". Callback users must check getCode themselves.
                                if (callback != null) {
                                    callback.onSuccess(userInfo);
                                }
                                loading = false;
                                EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10006, new Throwable("Failed")));
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            // Network and conversion errors end here; resetting the flag lets
                            // later fetches run.
                            loading = false;
                            if (callback != null) {
                                callback.onError(t);
                            }
                            EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10006, t));
                        }
                    });
        }
    }

    private static final String TAG = "UserInfo";
}
