/*
 * Provides the learning map through a process-wide singleton that prefers a JSON copy held in
 * DataCache and otherwise calls the network. Every outcome is delivered twice: to the optional
 * RepositoryCallback, and as an EventBus event with code EC_10003 that carries either the response
 * or a Throwable. A loading flag drops calls made while a fetch is running. A network result is
 * cached only when it succeeds with a non-empty list.
 */
package com.welriza.app.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.learnmap.LearnMapResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DataCache;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import api.LearnMapApi;

/**
 * 仓库
 */
public class DataRepository {

    private static DataRepository instance;

    /**
     * Creation is synchronized on the class, so concurrent first calls still share one instance.
     */
    public static DataRepository getInstance() {
        synchronized (DataRepository.class) {
            if (instance == null) {
                instance = new DataRepository();
            }
            return instance;
        }
    }

    private DataRepository() {
    }

    /**
     * 加载学习地图
     * @param forceUpdate 是否强制更新
     */
    public void load(final Context context, final boolean forceUpdate) {
        // For callers that listen only on EventBus; the result arrives there as an EC_10003 event.
        fetch(context, forceUpdate, null);
    }

    /**
     * Set at the start of fetch and cleared on every completion path. A call made while it is true
     * returns at once with no callback and no event, so that caller is never notified.
     */
    private boolean loading;

    public void fetch(final Context context, final boolean forceUpdate, final RepositoryCallback<LearnMapResponse> callback) {
        if (loading) {
            return;
        }
        loading = true;

        final String tag = TAG;
        final DataCache cache = DataCache.getInstance(context);
        final Gson gson = ApiClient.createGson();

        final String learnMapJson = cache.getString(tag);
        // The cache is used only when its entry has text and no forced update was asked; a missing
        // or empty entry goes to the network.
        if (!TextUtils.isEmpty(learnMapJson) && !forceUpdate) {
            try {
                LearnMapResponse learnMapResponse = gson.fromJson(learnMapJson, LearnMapResponse.class);
                if (callback != null) {
                    callback.onSuccess(learnMapResponse);
                }
                EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10003, learnMapResponse));
                loading = false;
            }catch (Exception e){
                e.printStackTrace();
                loading = false;
                if (callback != null) {
                    callback.onError(e);
                }
                EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10003, e));
            }
        } else {
            ApiClient.getApiRetrofit().create(LearnMapApi.class)
                    .get()
                    .compose(RxSchedulers.<LearnMapResponse>applySchedulers())
                    .subscribe(new ZXSubscriber<LearnMapResponse>(context) {
                        @Override
                        public void onNext(LearnMapResponse learnMapResponse) {
                            super.onNext(learnMapResponse);
                            // Success needs result 1 and a non-empty list. Anything else is
                            // reported as the error "code=-1" and nothing is cached, so an earlier
                            // cached copy stays in place.
                            if (learnMapResponse.getResult() == 1 && learnMapResponse.getLearngMapList() != null && learnMapResponse.getLearngMapList().size() >0) {
                                // Stored as re-serialized JSON under the key "LearnMap", which the
                                // cache branch above reads back.
                                cache.putString(tag, gson.toJson(learnMapResponse));
                                if (callback != null) {
                                    callback.onSuccess(learnMapResponse);
                                }

                                // The callback has already run by this point, so a fetch started
                                // from inside it found loading still set and returned without
                                // effect.
                                loading = false;
                                EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10003, learnMapResponse));
                            } else {
                                if (callback != null) {
                                    callback.onError(new Throwable("code=" + -1));
                                }
                                loading = false;
                                EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10003, new Throwable("code=" + -1)));
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            // Cleared here as well, otherwise a failed request would block every
                            // later fetch.
                            loading = false;
                            if (callback != null) {
                                callback.onError(t);
                            }
                            EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10003, t));
                        }
                    });
        }
    }

    private static final String TAG = "LearnMap";
}
