/*
 * Stand-in for the app's backend (api, lapi, passport, imapi and the static json hosts alike).
 * The real servers can't be had, so tests start this one on loopback and point ServerUrls at url().
 * It is an okhttp3 MockWebServer whose Dispatcher routes "METHOD path" (path without the leading
 * slash and without the query, e.g. "GET v1/Subject/getList") to handlers. Handlers answer from the
 * request and the in-memory Store (seeded from the class-path resource /backend-seed.json), in the
 * JSON shapes that the app's beans read. An unknown route answers HTTP 404.
 *
 * Each area registers its routes in its own class (SubjectRoutes, ...) with a static
 * register(Backend); start() calls each area's register.
 */
package com.welriza.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class Backend {

    /** Answers one request; may read and change the store. */
    public interface Handler {
        MockResponse handle(Request req) throws Exception;
    }

    /** Gson used for every answer (null fields are left out). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final MockWebServer server = new MockWebServer();
    private final Store store;
    // "METHOD path" -> handler for fixed paths
    private final Map<String, Handler> routes = new HashMap<>();
    // routes whose path has {name} segments, tried in registration order after the fixed ones
    private final List<String> patterns = new ArrayList<>();

    private Backend(Store store) {
        this.store = store;
    }

    /** Starts a backend seeded from /backend-seed.json on 127.0.0.1 (random port). */
    public static Backend start() {
        Backend b = new Backend(Store.load("/backend-seed.json"));
        // one line per area
        SubjectRoutes.register(b);
        AccountRoutes.register(b);
        DiscoverRoutes.register(b);
        BuyRoutes.register(b);
        LiveRoomRoutes.register(b);
        LiveCourseRoutes.register(b);
        StudyRoutes.register(b);
        StartRoutes.register(b);
        MeRoutes.register(b);
        b.listen();
        return b;
    }

    private void listen() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                return Backend.this.dispatch(recorded);
            }
        });
        try {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    /** Base url for ServerUrls, e.g. "http://127.0.0.1:41234/". */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Store store() {
        return store;
    }

    /** The underlying server (e.g. for a websocket upgrade answer). */
    public MockWebServer server() {
        return server;
    }

    /**
     * Registers a handler for "METHOD path", e.g. "POST v1/User/login". A path segment written as
     * {name} matches any one segment; the handler reads it with req.param("name").
     */
    public void route(String methodAndPath, Handler handler) {
        if (routes.put(methodAndPath, handler) != null) {
            throw new IllegalStateException("route registered twice: " + methodAndPath);
        }
        if (methodAndPath.contains("{")) {
            patterns.add(methodAndPath);
        }
    }

    private MockResponse dispatch(RecordedRequest recorded) {
        String method = recorded.getMethod();
        String path = recorded.getRequestUrl().encodedPath().substring(1);
        Map<String, String> params = new HashMap<>();
        Handler handler = routes.get(method + " " + path);
        if (handler == null) {
            for (String pattern : patterns) {
                if (match(pattern, method + " " + path, params)) {
                    handler = routes.get(pattern);
                    break;
                }
                params.clear();
            }
        }
        if (handler == null) {
            return new MockResponse().setResponseCode(404).setBody("no route: " + method + " " + path);
        }
        // one request at a time changes the state
        synchronized (store) {
            try {
                return handler.handle(new Request(recorded, path, params, store));
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }

    private static boolean match(String pattern, String actual, Map<String, String> params) {
        String[] p = pattern.split("/", -1);
        String[] a = actual.split("/", -1);
        if (p.length != a.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (p[i].startsWith("{") && p[i].endsWith("}")) {
                params.put(p[i].substring(1, p[i].length() - 1), Request.decode(a[i]));
            } else if (!p[i].equals(a[i])) {
                return false;
            }
        }
        return true;
    }

    // ---- answers ----

    /** 200 with the object as JSON. */
    public static MockResponse json(Object body) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    /** The base.BaseResponse envelope of a success: {"code":1,"msg":"","result":1}; add the payload keys. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", "");
        o.addProperty("result", 1);
        return o;
    }

    /** The base.BaseResponse envelope of a refusal: {"code":0,"msg":msg,"result":0}. */
    public static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        o.addProperty("result", 0);
        return o;
    }

    /** The base.BaseResponse2 envelope (lapi): {"code":1,"message":""}; add the payload keys. */
    public static JsonObject ok2() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", "");
        return o;
    }

    /** The base.BaseResponse2 envelope of a refusal: {"code":0,"message":message}. */
    public static JsonObject error2(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", message);
        return o;
    }

    /** Adds the session cookie (see Store.openSession) to an answer, as a login does. */
    public static MockResponse withSession(MockResponse response, String token) {
        return response.addHeader("Set-Cookie", Request.SESSION_COOKIE + "=" + token + "; Path=/");
    }

    /** Adds the subject cookie (the app takes it as its current subject), as a login and a subject switch do. */
    public static MockResponse withSubject(MockResponse response, String subject) {
        return response.addHeader("Set-Cookie", "subject=" + subject + "; Path=/");
    }

    /** Clears the session cookie, as a logout does. */
    public static MockResponse withoutSession(MockResponse response) {
        return response.addHeader("Set-Cookie", Request.SESSION_COOKIE + "=; Path=/; Max-Age=0");
    }
}
