/*
 * Backend stand-in routes of the start area (launch, Flutter bridge): what these jobs call that no
 * other area answers. The splash advert (v1/Classcenter/getSingleAd) is DiscoverRoutes', the
 * subject list SubjectRoutes', the Flutter login routes AccountRoutes' and the IM server list
 * LiveRoomRoutes'.
 * GET v1/android/version (native:"updateVersion", Settings "检查更新") answers the latest release kept
 * in the state, seeded from /seed-start.json, in the shape of UpdateBean:
 * {"code":1,"msg":"","result":1,"version_code","version_name","must_update_code","content","url"}.
 * A test may change the release through StartRoutes.State.of(store).release; with no release
 * stored it answers {"code":0,"msg":"暂无版本信息","result":0}.
 */
package com.welriza.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class StartRoutes {

    /** State of the start area: the latest Android release (null: none published). */
    public static class State {
        public JsonObject release;

        public static State of(Store store) {
            return store.area(State.class, () -> {
                State s = new State();
                JsonElement release = readSeed("/seed-start.json").get("android_version");
                s.release = release == null || release.isJsonNull() ? null : release.getAsJsonObject();
                return s;
            });
        }
    }

    public static void register(Backend b) {
        b.route("GET v1/android/version", StartRoutes::androidVersion);
    }

    static MockResponse androidVersion(Request req) {
        JsonObject release = State.of(req.store()).release;
        if (release == null) {
            return Backend.json(Backend.error("暂无版本信息"));
        }
        JsonObject answer = Backend.ok();
        for (Map.Entry<String, JsonElement> e : release.entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        return Backend.json(answer);
    }

    private static JsonObject readSeed(String resource) {
        try (InputStream in = StartRoutes.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
