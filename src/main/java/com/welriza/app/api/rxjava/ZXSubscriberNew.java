/*
 * RxJava 1 subscriber that lets subclasses claim errors first: onError calls onCustomError and
 * falls back to ApiResponseHandler.handleError only when that returns false.
 */
package com.welriza.app.api.rxjava;

import android.content.Context;

import rx.Subscriber;

/**
 * RxJava Subscriber，负责响应服务器的订阅
 */
public abstract class ZXSubscriberNew<T> extends Subscriber<T> {

    private ApiResponseHandler<T> resultHandler;
    @Deprecated
    private Context context;

    public ZXSubscriberNew(Context context) {
        resultHandler = new ApiResponseHandler<T>();
    }

    /**
     * Return true when the error has been handled, to suppress the default toast or logout
     * broadcast.
     */
    public abstract boolean onCustomError(Throwable t);

    public abstract void onSuccess(T t);

    @Override
    public void onCompleted() {
    }

    public void notifyError(Throwable t) {
        resultHandler.handleError(t);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (!onCustomError(e)) {
            notifyError(e);
        }
    }

    @Override
    public void onNext(T t) {
        if (t == null) {
            // A null value is reported only through onCustomError, so handleResult and onSuccess
            // are never reached for it.
            onCustomError(new Throwable("返回结果为空"));
        } else {
            // handleResult runs before onSuccess, so a not-logged-in response clears user
            // preferences before the subclass sees it.
            resultHandler.handleResult(t);
            onSuccess(t);
        }
    }
}
