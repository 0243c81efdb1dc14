/*
 * A WebView set up for H5 pages. Each constructor applies the shared settings, and loadUrl copies
 * stored OkHttp cookies into the WebView cookie store before each http or https load. The two
 * nested clients let the view navigate only to http and https URLs and pass progress and title to
 * an optional LoadCallback. File URLs get file access with JavaScript off; other URLs get
 * JavaScript with file access off.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.welriza.app.activity.App;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class ZXWebView extends WebView {

    /**
     * Optional; the chrome client checks it for null before each call.
     */
    private LoadCallback getLoadCallback;

    private ScrollListener scrollListener;

    public ZXWebView(Context context) {
        super(context);

        initSettings(context);
    }

    public ZXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSettings(context);
    }

    public ZXWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initSettings(context);
    }

    /**
     * Static accessor the inner chrome client uses to read the current callback.
     */
    public static LoadCallback getLoadCallback(ZXWebView zxWebView) {
        return zxWebView.getLoadCallback;
    }

    private void initSettings(Context context) {
        WebSettings webSetting = this.getSettings();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSetting.setSavePassword(false);
        }
        
        webSetting.setJavaScriptEnabled(true);

        String oldUA = webSetting.getUserAgentString();
        // Appended to the system user agent rather than replacing it, so the default text stays in
        // front.
        String newUA = "mingli-android/1.10.0-38";

        webSetting.setUserAgentString(oldUA + " " + newUA);
        getSettings().setSupportZoom(true); // 支持缩放
        getSettings().setBuiltInZoomControls(true); // 启用内置缩放装置
        getSettings().setDisplayZoomControls(false); // 隐藏原生的缩放控件

        getSettings().setUseWideViewPort(true); // 调整页面内容以匹配视图的水平宽度
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 使页面自适应屏幕
        getSettings().setLoadWithOverviewMode(true);
        // Every load goes to the network and skips the WebView cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        // 允许 https 页面中加载 http 图片等被动内容, 不加载 http 脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 设置 WebViewClient 类
        setWebViewClient(new UrlViewClient());
        // Installed here, so a later setWebViewClient call, such as the one WebViewLoader makes,
        // replaces the client and its URL rule.
        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    public void loadUrl(String url) {
        // The flags are set on each call and hold for this URL and anything it navigates to until
        // the next loadUrl; only this one-argument overload applies them.
        if (url.startsWith("file://")) {
            getSettings().setAllowFileAccess(true);
            getSettings().setJavaScriptEnabled(false);

        } else {
            getSettings().setAllowFileAccess(false);
            getSettings().setJavaScriptEnabled(true);
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            // set cookie to webView
            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
            HttpUrl httpUrl = HttpUrl.parse(url);
            // Only the cookies the jar matches to this URL are copied.
            List<Cookie> cookies = cookieJar.loadForRequest(httpUrl);

            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager cookieSyncManager;
            cookieManager.setAcceptCookie(true);
            for (Cookie cookie: cookies) {
                // For name sid, value abc and path / this gives "sid=abc; path=/; domain="
                // followed by the cookie's domain, stored under that domain.
                String cookieString = cookie.name() + "=" + cookie.value() + "; path=" + cookie.path() + "; domain=" + cookie.domain();
                cookieManager.setCookie(cookie.domain(), cookieString);
            }

            // Cookies are written out before super.loadUrl so the first request already carries
            // them; CookieSyncManager does this below API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                cookieSyncManager = CookieSyncManager.createInstance(getContext());
                cookieSyncManager.sync();
            }
        }

        super.loadUrl(url);
    }

    public void setLoadCallBack(LoadCallback callback) {
        getLoadCallback = callback;
    }

    @Deprecated
    public void setOnScrollChangeListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public interface LoadCallback {

        void onTitleReceived(String title);

        void onProgress(int progress);
    }

    public interface ScrollListener {

        void onScrollChange(int x, int y);
    }

    /**
     * Passes progress values from 0 to 100, and page titles, to the callback when one is set.
     */
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (getLoadCallback(ZXWebView.this) != null) {
                getLoadCallback(ZXWebView.this).onProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (getLoadCallback(ZXWebView.this) != null) {
                getLoadCallback(ZXWebView.this).onTitleReceived(title);
            }
        }
    }

    public class UrlViewClient extends WebViewClient {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Sends API 21+ requests to the string overload so both share one rule.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https return false so the WebView navigates itself; any other scheme
            // returns true and is not loaded.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            return true;
        }

    }
}
