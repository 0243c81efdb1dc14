/*
 * Turns WebView page callbacks into loading, success and error signals for a PageListener, so that
 * a redirect chain reports success once, for its last page. shouldOverrideUrlLoading marks a
 * redirect when a new http or https URL arrives after a page has started. onPageFinished skips
 * success while that mark is set and then clears it, and onPageStarted resets the error flag for
 * each new page. URLs with any other scheme are not loaded.
 */
package com.welriza.app.widget;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageLoadClient extends WebViewClient {

    private boolean atPageStart = true;
    private boolean redirected = false;
    private boolean hasError = false;

    public interface PageListener {

        void onLoadSuccess(WebView view, String url);

        void onLoading(WebView view, String url);

        void onLoadError(WebView view, String url);
    }

    private PageListener listener;

    public PageLoadClient(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!redirected) {
            atPageStart = true;
        }
        // Example: page A starts and redirects to B, then A finishes; redirected is true, so there
        // is no success and the flag clears. B then starts and finishes and reports success.
        if (atPageStart && !redirected && !hasError) {
            listener.onLoadSuccess(view, url);
        } else {
            // 若有重定向, 在重定向时需要重置标志位.
            redirected = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        hasError = false;
        atPageStart = false;
        listener.onLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hasError = true;
        listener.onLoadError(view, failingUrl);
    }

    /**
     * 拦截非标准 web url 的加载.
     * 可以在这里解决页面重定向问题.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            if (!atPageStart) { // 页面已开始加载后再次跳转, 视为重定向
                redirected = true;
            }
            atPageStart = false;
            return false;
        }
        return true;
    }

}
