/*
 * State of LiveCourseRoutes: the class ratings, one per user and subclass, seeded from
 * the class-path resource /seed-live2.json ("feedback": [{user_id, subclass_id, score, difficult,
 * smooth, rhythm, content, created_at}]).
 */
package com.welriza.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveCourseState {

    /** A rating as the app's bean.live.Feedback reads it. */
    public static class Feedback {
        public String id;
        public String user_id;
        public String subclass_id;
        public String content;
        public String created_at;
        public int rhythm;
        public int smooth;
        public int difficult;
        public int score;
    }

    /** "user_id:subclass_id" -> rating */
    private final Map<String, Feedback> feedback = new LinkedHashMap<>();
    private int lastFeedbackId;

    private LiveCourseState(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("feedback")) {
            Feedback f = Backend.GSON.fromJson(e, Feedback.class);
            f.id = String.valueOf(nextFeedbackId());
            putFeedback(f);
        }
    }

    public static LiveCourseState of(Store store) {
        return store.area(LiveCourseState.class, () -> new LiveCourseState(readSeed("/seed-live2.json")));
    }

    static JsonObject readSeed(String resource) {
        try (InputStream in = LiveCourseState.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int nextFeedbackId() {
        return ++lastFeedbackId;
    }

    /** The user's rating of the subclass, or null. */
    public Feedback feedback(String userId, String subclassId) {
        return feedback.get(userId + ":" + subclassId);
    }

    public void putFeedback(Feedback f) {
        feedback.put(f.user_id + ":" + f.subclass_id, f);
    }
}
