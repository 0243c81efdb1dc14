/*
 * Watches responses for a subject cookie and makes it the current subject through SubjectManager,
 * logging the HTTP protocol of each exchange and the url of any response that sets cookies. The
 * request proceeds first and the response is returned unchanged; the Set-Cookie headers are only
 * read, never removed.
 */
package com.welriza.app.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.welriza.app.activity.App;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.LogUtil;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Response;

public class ReceivedCookieInterceptor implements Interceptor {
    private Context context;

    public ReceivedCookieInterceptor(Context context) {
        this.context = context;
    }

    private static boolean setCookieAndVerify(String url, String field) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(App.getInstance());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, field);
        String cookie = cookieManager.getCookie(url);
        return !TextUtils.isEmpty(cookie);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // The finished exchange decides the log text: h2 for HTTP/2, h1 for every other protocol.
        if (originalResponse.protocol() == Protocol.HTTP_2) {
            Log.d("learnapp", chain.request().url().toString() + " http协议h2");
        } else {
            Log.d("learnapp", chain.request().url().toString() + " http协议h1");
        }
        // Taken from the response's own request, which after redirects can differ from the url the
        // chain started with.
        HttpUrl baseUrl = originalResponse.request().url();
        URL url = baseUrl.url();
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            Map<String, String> cookieHeaders = new HashMap<>();
            for (String header : originalResponse.headers("Set-Cookie")) {
                // Each header is split on semicolons and each trimmed piece on equals signs,
                // keeping only pieces with exactly two parts. Example: subject=math; Path=/;
                // HttpOnly gives subject to math and Path to /, while HttpOnly, a=b=c and k= are
                // dropped. Attribute names share the map with cookie names, and a later header
                // overwrites an earlier one with the same key.
                String[] pairs = header.split(";");
                if (pairs != null) {
                    for (String pair : pairs) {

                        String[] kv = pair.trim().split("=");
                        if (kv != null) {
                            if (kv.length == 2) {
                                cookieHeaders.put(kv[0], kv[1]);
                            }
                        }
                    }
                }
            }
            // Only a subject found in this response is applied; responses without one leave the
            // current subject as it was.
            if (cookieHeaders.get("subject") != null) {
                SubjectManager.setCurrentSubject(cookieHeaders.get("subject"));
            }
            LogUtil.debug("Set-Cookie", url.toString());
        }
        return originalResponse;
    }
}
