/*
 * One request as the backend stand-in's handlers see it: method, path, path params ({name}
 * segments of the route), query params, form fields (application/x-www-form-urlencoded body), the
 * JSON body if any, cookies, and the logged-in user from the session cookie.
 */
package com.welriza.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public class Request {

    /** Name of the cookie that carries the session token set at login. */
    public static final String SESSION_COOKIE = "ZX_SESSION";

    private final RecordedRequest recorded;
    private final String path;
    private final Map<String, String> params;
    private final Store store;
    private final String body;
    private final Map<String, List<String>> form = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();

    Request(RecordedRequest recorded, String path, Map<String, String> params, Store store) {
        this.recorded = recorded;
        this.path = path;
        this.params = params;
        this.store = store;
        this.body = recorded.getBody().clone().readUtf8();
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        for (String header : recorded.getHeaders().values("Cookie")) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    public String method() {
        return recorded.getMethod();
    }

    /** Path without the leading slash and without the query, e.g. "v1/Subject/getList". */
    public String path() {
        return path;
    }

    /** A {name} segment of the route's path. */
    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return recorded.getHeader(name);
    }

    public HttpUrl url() {
        return recorded.getRequestUrl();
    }

    /** First value of a query parameter, or null. */
    public String query(String name) {
        return url().queryParameter(name);
    }

    public List<String> queryAll(String name) {
        return url().queryParameterValues(name);
    }

    /** First value of a form field, or null. */
    public String form(String name) {
        List<String> values = form.get(name);
        return values == null ? null : values.get(0);
    }

    /** All values of a form field (e.g. "ids[]"), empty if none. */
    public List<String> formAll(String name) {
        List<String> values = form.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** A field from the query or else the form, as the server's request input reads both. */
    public String field(String name) {
        String value = query(name);
        return value != null ? value : form(name);
    }

    /** int value of field(name), or def when absent or not a number. */
    public int intField(String name, int def) {
        try {
            return Integer.parseInt(field(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The raw body text. */
    public String body() {
        return body;
    }

    /** The raw body bytes (e.g. an uploaded file). */
    public byte[] bodyBytes() {
        return recorded.getBody().clone().readByteArray();
    }

    /** The JSON body, or null when the request carries none. */
    public JsonElement json() {
        String type = header("Content-Type");
        if (type == null || !type.contains("json") || body.isEmpty()) {
            return null;
        }
        return JsonParser.parseString(body);
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    /** The session token of this request, or null. */
    public String session() {
        return cookie(SESSION_COOKIE);
    }

    /** The logged-in user, or null when the request has no live session. */
    public Store.User user() {
        return store.sessionUser(session());
    }

    public Store store() {
        return store;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
