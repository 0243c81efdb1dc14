/*
 * Resolves the base url of each backend: release builds get fixed values, while non-release builds
 * read a preference override, with a default, for the api, lapi, imapi, lapi-alt, passport and
 * static settings. Getters read preferences on every call, so direct callers see a change at once.
 * The setters only write those preferences; ApiClient caches its Retrofit instances, so a new api
 * or lapi-alt url reaches them only once resetRetrofit has run.
 */
package com.welriza.app.network;

import com.welriza.app.activity.App;
import com.welriza.app.util.PreferenceUtil;

import prefs.PrefKeys;

public class ServerUrls {
    public static String getWwwAltUrl() {
        if (App.getInstance().isReleaseBuild()) {
            return "https://www.altsite.example/";
        } else {
            return "https://www.altsite.example/";
        }
    }

    public static String getApiUrl() {
        if (App.getInstance().isReleaseBuild()) {
            return "https://api.mainsite.example/";
        } else {
            return PreferenceUtil.getStringWithDefault(App.getInstance(),
                    PrefKeys.API_URL, "https://api.mainsite.example/");
        }
    }

    /**
     * 获取lapi地址
     *
     * @return string
     */
    public static String getLapiUrl() {
        if (App.getInstance().isReleaseBuild()) {
            return "https://lapi.mainsite.example/";
        } else {
            return PreferenceUtil.getStringWithDefault(App.getInstance(),
                    PrefKeys.LAPI_URL, "https://lapi.mainsite.example/");
        }
    }

    public static String getImapiUrl() {
        if (App.getInstance().isReleaseBuild()) {
            return "https://imapi.mainsite.example/";
        } else {
            return PreferenceUtil.getStringWithDefault(App.getInstance(),
                    PrefKeys.IMAPI_URL, "https://imapi.mainsite.example/");
        }
    }

    /**
     * No preference override here: the non-release host is fixed, unlike the api-style getters.
     */
    public static String getLdlUrl() {
        if (App.getInstance().isReleaseBuild()) {
            return "https://ldl.learnsite.example/";
        } else {
            return "https://ldl.altsite.example/";
        }
    }

    public static String getLapiAltUrl() {
        if (App.getInstance().isReleaseBuild()) {
            return "https://lapi.mainsite.example/";
        } else {
            // The non-release default is the alpha test lapi host, not the production host that
            // getLapiUrl falls back to.
            return PreferenceUtil.getStringWithDefault(App.getInstance(),
                    PrefKeys.LAPI_ALT_URL, "https://alpha-lapi.testsite.example/");
        }
    }

    public static String getPassportUrl() {
        if (App.getInstance().isReleaseBuild()) {
            return "https://passport.mainsite.example/";
        } else {
            return PreferenceUtil.getStringWithDefault(App.getInstance(),
                    PrefKeys.PASSPORT_URL, "https://passport.mainsite.example/");
        }
    }

    /**
     * 静态 JSON 地址：非正式包里可指向另一台服务器，为空时使用固定地址
     */
    public static String getStaticUrl() {
        // ApiClient installs its host rewrite only in non-release builds, so it never reads this
        // release value.
        if (App.getInstance().isReleaseBuild()) {
            return "";
        } else {
            return PreferenceUtil.getStringWithDefault(App.getInstance(), PrefKeys.STATIC_URL, "");
        }
    }

    /**
     * Stored as given and read by ApiClient on each request, so no reset is needed; a value
     * HttpUrl cannot parse simply turns the rewrite off.
     */
    public static void setStaticUrl(String url) {
        PreferenceUtil.putString2(App.getInstance(), PrefKeys.STATIC_URL, url);
    }

    /**
     * 设置 api 地址
     *
     * @param url url
     */
    public static void setApiUrl(String url) {
        // Reaches ApiClient only after resetRetrofit, and only for api proxies created after that.
        PreferenceUtil.putString2(App.getInstance(), PrefKeys.API_URL, url);
    }

    /**
     * 设置lapi地址
     *
     * @param url url
     */
    public static void setLapiUrl(String url) {
        PreferenceUtil.putString2(App.getInstance(), PrefKeys.LAPI_URL, url);
    }

    /**
     * 设置环境
     *
     * @param env env
     */
    public static void setEnvironment(int env) {
        // Stored under its own key; none of the url getters here read it.
        PreferenceUtil.putInt2(App.getInstance(), PrefKeys.ENVIRONMENT, env);
    }

    /**
     * 设置imapi地址
     * @param url url
     */
    public static void setImapiUrl(String url){
        PreferenceUtil.putString2(App.getInstance(), PrefKeys.IMAPI_URL, url);
    }

    /**
     * 设置LAPI_ALT地址
     * @param url url
     */
    public static void setLapiAltUrl(String url){
        PreferenceUtil.putString2(App.getInstance(), PrefKeys.LAPI_ALT_URL, url);
    }

    /**
     * 设置PASSPORT地址
     * @param url url
     */
    public static void setPassportUrl(String url){
        PreferenceUtil.putString2(App.getInstance(), PrefKeys.PASSPORT_URL, url);
    }
}
