/*
 * Builds and caches the networking stack the app shares: one OkHttpClient and two lazily created
 * Retrofit instances, one on the api base url and one on the alternate lapi url, each read from
 * ServerUrls at first use. Every Retrofit built here uses the same client, RxJava call adapter,
 * converter chain and Gson setup, so the interceptors installed in createHttpClient apply to all
 * of their requests. The getters use double-checked locking on the class over volatile fields.
 * resetRetrofit drops only the two cached Retrofit instances, so the next getter call rebuilds
 * them with the current urls while the client is kept. Non-release builds add extra SSL,
 * host-rewriting and debugging layers.
 */
package com.welriza.app.network;

import android.os.Handler;
import android.os.Looper;

import com.welriza.app.activity.App;
import com.welriza.app.network.empty_convert.EmptyBodyConverterFactory;
import com.welriza.app.network.gson_convert.SslSocketFactories;
import com.welriza.app.util.PreferenceUtil;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;


import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * okhttp管理类
 */

public class ApiClient {
    /**
     * Public constants for callers; the Retrofit instances built in this class take their base
     * urls from ServerUrls, not from these fields.
     */
    public static final String API_VERSION_1 = "v1";
    public static final String API_VERSION_2 = "v2";
    public static final String API_VERSION_3 = "v3";

    public static final String STATIC_HOST = "https://static.learnsite.example/";

    public static final String CDN_JSON_HOST = "https://cdn.learnsite-cn.example/cdn/json/";
    public static final String API_HOST = "https://api.mainsite.example/";
    public static final String PASSPORT_HOST = "https://passport.mainsite.example/";
    public static final String LAPI_HOST = "https://lapi.mainsite.example/";
    public static final String IMAPI_HOST = "https://imapi.mainsite.example/";
    public static final String LAPI_HOST_ALT = "https://lapi.mainsite.example/";
    public static final String LDL_HOST = "https://ldl.learnsite.example/";
    public static final String LDL_ALT_HOST = "https://ldl.altsite.example/";

    public static final String ALPHA_PASSPORT_HOST = "https://alpha-passport.testsite.example/";
    public static final String ALPHA_API_HOST = "https://alpha-api.testsite.example/";
    public static final String ALPHA_LAPI_HOST = "https://alpha-lapi.testsite.example/";
    public static final String ALPHA_LIVEAPI_HOST = "https://alpha-liveapi.testsite.example/";
    public static final String ALPHA_LAPI_HOST_ALT = "https://alpha-lapi.testsite.example/";
    public static final String B1_PASSPORT_HOST = "https://b1-passport.testsite.example/";
    public static final String B1_API_HOST = "https://b1-api.testsite.example/";
    public static final String B1_LAPI_HOST = "https://b1-lapi.testsite.example/";
    public static final String B1_LIVEAPI_HOST = "https://b1-liveapi.testsite.example/";
    public static final String B1_LAPI_HOST_ALT = "https://b1-lapi.testsite.example/";

    public static final String WWW_HOST = "https://www.learnsite.example/";
    public static final String WWW_ALT_HOST = "https://www.altsite.example/";

    public static final String IMAGE_HOST = "https://image.learnsite.example/";

    public static final String AVATAR_HOST = "https://img-avatar.learnsite.example/";

    public static final String EXAM_IMAGE_HOST = "https://img-exam.learnsite.example/";

    public static final String IMCDN_HOST = "https://imcdn.learnsite-cn.example/";

    /** Hosts of the static JSON files that Retrofit calls by absolute url. */
    private static final java.util.List<String> STATIC_JSON_HOSTS = java.util.Arrays.asList("static.learnapp.example",
            "static.schoolapp.example", "static.app.example", "cdn.appcontent.example");
    /**
     * Set at most once by getHttpClient; volatile so the unsynchronized first null check only ever
     * sees a fully built client.
     */
    private volatile static OkHttpClient httpClient;
    private volatile static Retrofit apiRetrofit;
    private volatile static Retrofit lapiRetrofit;
    private volatile static Retrofit.Builder apiRetrofitBuilder;
    private volatile static Retrofit.Builder lapiRetrofitBuilder;
    /**
     * Evaluated when the class loads and calls App.getInstance(), so ApiClient must not be touched
     * before the App instance exists.
     */
    private static File cacheDir = new File(App.getInstance().getCacheDir(), "ok_cache");
    /**
     * Size limit of 1024 * 1024 * 10 = 10,485,760 bytes in the ok_cache folder under the app cache
     * directory.
     */
    private static Cache cache = new Cache(cacheDir, 1024 * 1024 * 10);

    /** enqueue callbacks run on the main thread, as Retrofit does on a device */
    private static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;

    private ApiClient() {
    }

    /**
     * Gson looks adapters up by exact type, so each numeric adapter is registered for both the
     * boxed class and the primitive TYPE; without the primitive entry, int, long and double fields
     * would fall back to Gson's default handling. Strings go through the adapter factory.
     */
    public static com.google.gson.Gson createGson() {
        return new com.google.gson.GsonBuilder().registerTypeAdapter(Integer.class, new gsonadapter.IntegerTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new gsonadapter.IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new gsonadapter.DoubleTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new gsonadapter.DoubleTypeAdapter())
                .registerTypeAdapter(Long.class, new gsonadapter.LongTypeAdapter())
                .registerTypeAdapter(Long.TYPE, new gsonadapter.LongTypeAdapter())
                .registerTypeAdapterFactory(new gsonadapter.StringTypeAdapterFactory())
                .create();
    }


    /**
     * Uncached variant for any base url: each call builds a new Retrofit but reuses the shared
     * client and the same adapter and converter setup as the cached getters. Retrofit rejects a
     * base url whose path does not end with a slash.
     */
    public static Retrofit createRetrofit(String url) {
        return new Retrofit.Builder().baseUrl(url)
                .client(getHttpClient())
                .callbackExecutor(MAIN_THREAD)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(EmptyBodyConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(com.welriza.app.network.gson_convert.GsonConverterFactory.create(createGson()))
                .build();
    }


    /**
     * The outer check avoids locking once the client exists; the inner check stops two threads
     * that both saw null from building two clients.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (ApiClient.class) {
                if (httpClient == null) {
                    httpClient = createHttpClient();
                }
            }
        }
        return httpClient;
    }

    public static Retrofit getApiRetrofit() {
        if (apiRetrofit == null) {
            synchronized (ApiClient.class) {
                if (apiRetrofit == null) {
                    apiRetrofitBuilder = new Retrofit.Builder();
                    // The base url is read only here, at first build; a changed api url reaches
                    // this instance only after resetRetrofit.
                    apiRetrofit = apiRetrofitBuilder.baseUrl(ServerUrls.getApiUrl())
                            .client(getHttpClient())
                            .callbackExecutor(MAIN_THREAD)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(EmptyBodyConverterFactory.create())
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(com.welriza.app.network.gson_convert.GsonConverterFactory.create(createGson()))
                            .build();
                }
            }
        }
        return apiRetrofit;
    }

    /**
     * 获取lapi retrofit
     * @return  retrofit
     */
    public static Retrofit getLapiRetrofit() {
        if (lapiRetrofit == null) {
            synchronized (ApiClient.class) {
                if (lapiRetrofit == null) {
                    lapiRetrofitBuilder = new Retrofit.Builder();
                    // Built on getLapiAltUrl rather than getLapiUrl, so in non-release builds the
                    // default is the alpha test host unless a preference overrides it.
                    lapiRetrofit = lapiRetrofitBuilder.baseUrl(ServerUrls.getLapiAltUrl())
                            .client(getHttpClient())
                            .callbackExecutor(MAIN_THREAD)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(EmptyBodyConverterFactory.create())
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(com.welriza.app.network.gson_convert.GsonConverterFactory.create(createGson()))
                            .build();
                }
            }
        }
        return lapiRetrofit;
    }

    /**
     * Application interceptors run in the order they are added: user agent, common headers and
     * token, subject cookie reading, then in non-release builds the static host rewrite and body
     * logging. The Stetho interceptor is added at network level and sees the request as it goes on
     * the wire.
     */
    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!App.getInstance().isReleaseBuild()) {
            // Only non-release builds swap in the socket factory from SslSocketFactories.
            builder.sslSocketFactory(SslSocketFactories.getSocketFactory());
        }
        if (builder.interceptors() != null) {
            builder.interceptors().clear();
        }
        // 15 seconds to connect, 60 seconds each for reading and writing.
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        // Cookies are stored through SharedPreferences, so the session survives app restarts.
        builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance())));
        builder.addInterceptor(new UserAgentInterceptor());
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder requestBuilder = request.newBuilder();
                // Headers are added, not set, so a header of the same name already on the request
                // is kept next to this one.
                requestBuilder.addHeader("Accept", "application/json, text/javascript, */*; q=0.01");
                requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest");
                // Example: a default locale of zh_CN gives zh-cn; a locale with no country, such
                // as plain en, gives en- with a trailing dash.
                requestBuilder.addHeader("Accept-Language", Locale.getDefault().getLanguage().toLowerCase() + "-" + Locale.getDefault().getCountry().toLowerCase());
                requestBuilder.addHeader("Referer", "https://www.mainsite.example/");
                requestBuilder.addHeader("X-Site-Belong", "welriza");

                // Only form-encoded bodies get the token field; JSON, multipart and bodiless
                // requests leave with the headers alone.
                if (request.body() instanceof FormBody) {
                    FormBody.Builder bodyBuilder = new FormBody.Builder();
                    FormBody formBody = (FormBody) request.body();
                    //把原来的参数添加到新的构造器
                    for (int i = 0; i < formBody.size(); i++) {
                        // Names and values are copied in their encoded form with addEncoded, so
                        // nothing is encoded a second time.
                        bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                    }
                    // Appends one extra field whose name and value are the tokenKey and tokenValue
                    // preferences, read again on every request, so updated values apply to the
                    // next call without rebuilding the client.
                    bodyBuilder.addEncoded(PreferenceUtil.getStringWithDefault(App.getInstance(), "tokenKey", ""), PreferenceUtil.getStringWithDefault(App.getInstance(), "tokenValue", ""));
                    formBody = bodyBuilder.build();
                    // The original method is kept; only the body is swapped for the rebuilt one.
                    requestBuilder.method(request.method(), formBody);
                }
                request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        // Added after the header interceptor, so it reads the response to the fully prepared
        // request.
        builder.addInterceptor(new ReceivedCookieInterceptor(App.getInstance()));
        if (!App.getInstance().isReleaseBuild()) {
            // Non-release builds send the fixed static-JSON hosts to the server that the static-url setting names.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl staticUrl = HttpUrl.parse(ServerUrls.getStaticUrl());
                    // Only requests to a listed host are touched: they keep path and query but
                    // take the scheme, host and port of the setting, e.g. a setting with scheme
                    // http and port 8080 turns an https request on port 443 into an http request
                    // on port 8080. An unset or unparsable setting makes parse return null and the
                    // request passes unchanged.
                    if (staticUrl != null && STATIC_JSON_HOSTS.contains(request.url().host())) {
                        request = request.newBuilder().url(request.url().newBuilder().scheme(staticUrl.scheme())
                                .host(staticUrl.host()).port(staticUrl.port()).build()).build();
                    }
                    return chain.proceed(request);
                }
            });
        }

        if (!App.getInstance().isReleaseBuild()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs headers and full bodies; added after the rewrite, so the logged url
            // is the one actually sent.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        if (!App.getInstance().isReleaseBuild())
            builder.addNetworkInterceptor(new StethoInterceptor());

        return builder.build();
    }

    /**
     * Only the two cached Retrofit fields are cleared; the OkHttpClient with its cookies and
     * interceptors stays, and api proxies created earlier keep their old base url.
     */
    public static void resetRetrofit(){
        apiRetrofit = null;
        lapiRetrofit = null;
    }
}
