/*
 * Wraps a WebView's page load in an Observable of status strings. Each subscription installs a
 * PageLoadClient, and from then on each page start emits a loading message, success emits a
 * message and completes, and an error ends the stream. Installing the client replaces any
 * WebViewClient the view had, so subscribe before loading the URL.
 */
package com.welriza.app.widget;

import android.webkit.WebView;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class WebViewLoader {

    /**
     * 为 webView 设置 WebViewClient, 可以观察到 H5 页面的加载过程.
     * @param webView 要监听加载过程的 webView
     * @return 返回一个可观察的加载过程对象
     */
    public static Observable<String> observeLoad(final WebView webView) {
        // BUFFER keeps every message when the subscriber runs slower than the WebView callbacks.
        return Observable.fromEmitter(
                new Action1<Emitter<String>>() {
                    @Override
                    public void call(final Emitter<String> emitter) {
                        webView.setWebViewClient(new PageLoadClient(new PageLoadClient.PageListener() {
                            @Override
                            public void onLoadSuccess(WebView view, String url) {
                                emitter.onNext("success url = " + url);
                                emitter.onCompleted();
                            }

                            @Override
                            public void onLoading(WebView view, String url) {
                                emitter.onNext("loading  url = " + url);
                            }

                            @Override
                            public void onLoadError(WebView view, String url) {
                                emitter.onError(new Exception("WebView load url error! url = " + url));
                            }
                        }));
                    }
                }, Emitter.BackpressureMode.BUFFER);
    }

}
