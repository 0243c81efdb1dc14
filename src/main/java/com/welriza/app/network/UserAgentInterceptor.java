/*
 * Replaces the User-Agent of every request with a string built anew on each call from fixed
 * labels, the OS release and SDK level, and the device model and manufacturer.
 */
package com.welriza.app.network;

import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * User-agent拦截器
 *
 */
public final class UserAgentInterceptor implements Interceptor {
    private static final String USER_AGENT_HEADER = "User-Agent";

    private String buildUserAgent() {
        StringBuilder ua = new StringBuilder();
        // If anything throws, the segments appended so far are still returned.
        try {
            ua.append("os/android; ");

            // Texts such as Build.MODEL are string literals used as labels, not the values of
            // those fields; only the last two segments read Build.
            ua.append("Build.MODEL" + "/" + "learnapponline" + "; ");

            ua.append("BuildConfig.APPLICATION_ID" + "/" + "com.welriza.app" + "; ");

            ua.append("BuildConfig.VERSION_NAME" + "/" + "1.10.0" + "; ");

            ua.append("Build.VERSION.SDK_INT" + "/" + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT + "; ");

            ua.append("Build.BRAND" + "/" + encodeIfNeeded(Build.MODEL) + " " + encodeIfNeeded(Build.MANUFACTURER));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ua.toString();
    }

    /**
     * Returns "null" for null input. Newlines are removed first; if any remaining character is a
     * control character or outside ASCII (at most 31 or at least 127), the whole string is
     * URL-encoded as UTF-8, otherwise it is returned as is. Example: Model X stays unchanged
     * because a space is 32, while Modèl becomes Mod%C3%A8l; once encoding applies, spaces turn
     * into plus signs.
     */
    private static String encodeIfNeeded(String string) {
        if (null == string) {
            return "null";
        }
        String replace = string.replace("\n", "");
        int length = replace.length();
        for (int i = 0; i < length; i++) {
            char charAt = replace.charAt(i);
            if (charAt <= 31 || charAt >= 127) {
                try {
                    return URLEncoder.encode(replace, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "null";
                }
            }
        }
        return replace;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Removing before adding leaves exactly one User-Agent header, replacing any that the call
        // already set.
        return chain.proceed(chain.request().newBuilder().removeHeader(USER_AGENT_HEADER).addHeader(USER_AGENT_HEADER,
                buildUserAgent()).build());
    }

}
