/*
 * Loads navigation data for the course screen and hands it to the view along with the stored
 * grade. fetchNavigate subscribes to the request, parses the JSON string on success and caches the
 * raw text in preferences. release cancels that request, since it is not tied to the view's
 * lifecycle.
 */
package com.welriza.app.mvp.course;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.ldl.KeneiNavigateResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import api.OfflineApi;

import rx.Subscription;

public class CoursePresenterImpl implements CourseContract.CoursePresenterContract {

    private final CourseContract.CourseView view;
    private Context context;
    /**
     * Only the most recent request is kept, so after two fetchNavigate calls release cancels only
     * the second.
     */
    private Subscription navigateSubscription;

    public CoursePresenterImpl(Context context, @NonNull CourseContract.CourseView courseView) {
        this.context = context;
        this.view = courseView;
    }

    @Override
    public void fetchNavigate() {
        // The current time is sent as a hex string, so each call passes a different value.
        navigateSubscription = ApiClient.getApiRetrofit().create(OfflineApi.class).getAppNavigateData(Long.toHexString(System.currentTimeMillis()))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<String>() {
                    @Override
                    public void onNext(String stringBaseResponse) {
                        super.onNext(stringBaseResponse);
                        // Grade falls back to "初一" when nothing has been stored under KENEI_GRADE.
                        String grade = PreferenceUtil.getStringWithDefault(context, "KENEI_GRADE", "初一");
                        // Parse response and notify view
                        JsonElement jsonElement = new JsonParser().parse(stringBaseResponse);
                        KeneiNavigateResponse response = new Gson().fromJson(jsonElement, KeneiNavigateResponse.class);
                        view.onNavigateLoaded(grade, response);
                        // Caching happens after parsing and the view callback, so a response that
                        // fails to parse is never written.
                        PreferenceUtil.putString2(context, "KEY_KENEI_NAVIGATE", stringBaseResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void start() {

    }

    @Override
    public void release() {
        // Cancels a navigation request still running, so it no longer holds or calls the view.
        if (navigateSubscription != null) {
            navigateSubscription.unsubscribe();
        }
    }
}
