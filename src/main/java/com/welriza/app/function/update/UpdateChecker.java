/*
 * Fetches the app's version info with one OkHttp call and exposes it as an Observable. The
 * Observable emits one parsed UpdateBean and completes, or ends with an error. Each subscription
 * builds a new request and a client derived from ApiClient's client with 5-second timeouts.
 * checkUpdate subscribes the caller with delivery on the main thread.
 */
package com.welriza.app.function.update;

import android.text.TextUtils;

import com.welriza.app.bean.update.UpdateBean;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.AsyncEmitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 将异步的OkHttp版本检查请求包装为Observable
 */
public class UpdateChecker {
    /**
     * The emitter body runs again on each subscribe, so every subscriber triggers its own request.
     * BUFFER keeps the value if it arrives before the subscriber has asked for it.
     */
    private static Observable<UpdateBean> createUpdateObservable() {
        return Observable.fromEmitter(new Action1<AsyncEmitter<UpdateBean>>() {
            @Override
            public void call(final AsyncEmitter<UpdateBean> emitter) {
                Request request = new Request.Builder()
                        .url(ServerUrls.getApiUrl() + "v1/android/version")
                        .addHeader("Referer", "https://www.app.example/")
                        .build();

                // newBuilder starts from the shared client's settings; the shorter timeouts apply
                // only to this copy.
                OkHttpClient.Builder newHttpClient = ApiClient.getHttpClient().newBuilder();
                newHttpClient.connectTimeout(5, TimeUnit.SECONDS);
                newHttpClient.readTimeout(5, TimeUnit.SECONDS);
                newHttpClient.writeTimeout(5, TimeUnit.SECONDS);
                OkHttpClient httpClient = newHttpClient.build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // On a failed status, the body is closed before the error so the
                        // connection is released. The message includes the code, for example "
                        // code=404".
                        if (response == null || !response.isSuccessful()) {
                            if (response != null && response.body() != null) {
                                response.body().close();
                            }
                            emitter.onError(new Throwable("Response is empty or response code is error! "
                                    + (response != null ? ("  code=" + response.code()) : "")));
                            return;
                        }

                        // string() reads the whole body and closes it, so the body cannot be read
                        // again.
                        String jstr = response.body().string();
                        if (!TextUtils.isEmpty(jstr)) {
                            Gson gson = new Gson();
                            UpdateBean responseBody;
                            try {
                                responseBody = gson.fromJson(jstr, UpdateBean.class);
                            } catch (JsonParseException e) {
                                emitter.onError(e);
                                return;
                            }
                            emitter.onNext(responseBody);
                            emitter.onCompleted();
                        } else {
                            // A successful status with an empty body reports the same message as a
                            // failed status.
                            emitter.onError(new Throwable("Response is empty or response code is error! "
                                    + (response != null ? ("  code=" + response.code()) : "")));
                        }
                    }
                });
            }
        }, AsyncEmitter.BackpressureMode.BUFFER);
    }

    public static void checkUpdate(Subscriber<UpdateBean> subscriber) {
	    // enqueue runs the request on OkHttp's own threads, so subscribing on the main thread does
	    // not block it. observeOn then delivers the results on the main thread.
	    createUpdateObservable().subscribeOn(AndroidSchedulers.mainThread())
			    .observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
}
