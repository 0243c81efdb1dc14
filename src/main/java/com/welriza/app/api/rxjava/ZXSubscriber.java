/*
 * Base RxJava 1 subscriber. Its onError prints the stack trace and then hands the throwable to
 * ApiResponseHandler.handleError. Its onNext passes each value to handleResult, which throws on
 * null, and completion does nothing.
 */
package com.welriza.app.api.rxjava;

import android.content.Context;

import rx.Subscriber;

/**
 * RxJava Subscriber，负责响应服务器的订阅
 */
public abstract class ZXSubscriber<T> extends Subscriber<T> {

    private ApiResponseHandler<T> resultHandler;
    private Context context;

    @Deprecated
    public ZXSubscriber(Context context) {
        resultHandler = new ApiResponseHandler<T>();
    }

    public ZXSubscriber() {
        resultHandler = new ApiResponseHandler<T>();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        resultHandler.handleError(e);
    }

    @Override
    public void onNext(T t) {
        resultHandler.handleResult(t);
    }

}
