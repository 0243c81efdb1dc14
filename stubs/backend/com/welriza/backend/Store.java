/*
 * The backend stand-in's state, kept in memory and seeded from a class-path JSON file
 * (/backend-seed.json). Tests may change it directly between requests (e.g. empty the subjects).
 *
 * Shared parts are typed here: users (by user_id), subjects, sessions. Other areas read their part
 * of the seed with seedList(key, Type) / seed(), and keep their own typed state object with
 * area(Type.class, Type::new), so each area's state lives in its own file.
 */
package com.welriza.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class Store {

    /** A user as stored; the app's UserInfo keys, plus the password a login checks. */
    public static class User {
        public String user_id;
        public String mobile;
        public String password;
        public String nickname;
        public String real_name;
        public int gender;
        public String avatar;
        public String birthdate;
        public String signature;
        public int role;
        public String school;
        public String province;
        public String graduation_year;
        public int is_complete;
        public String subject_type;

        /** The user as the app reads it (UserInfo keys), without the password. */
        public JsonObject toJson() {
            JsonObject o = Backend.GSON.toJsonTree(this).getAsJsonObject();
            o.remove("password");
            return o;
        }
    }

    /** A subject as the app's bean.subject.Subject reads it. */
    public static class Subject {
        public String subject;
        public String subject_name;
        public String grade;
        public int sort;
    }

    private final JsonObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Subject> subjects = new ArrayList<>();
    // session token -> user_id
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();

    private Store(JsonObject seed) {
        this.seed = seed;
        for (User u : seedList("users", User.class)) {
            users.put(u.user_id, u);
        }
        subjects.addAll(seedList("subjects", Subject.class));
    }

    /** Reads the seed from a class-path resource, e.g. "/backend-seed.json". */
    public static Store load(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return new Store(JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The whole seed as read (don't change it; copy what you keep). */
    public JsonObject seed() {
        return seed;
    }

    /** The seed's array under key as a fresh list of type, empty when the key is absent. */
    public <T> List<T> seedList(String key, Class<T> type) {
        JsonElement part = seed.get(key);
        if (part == null || part.isJsonNull()) {
            return new ArrayList<>();
        }
        return Backend.GSON.fromJson(part, TypeToken.getParameterized(List.class, type).getType());
    }

    /** An area's own state object, made once with create (e.g. area(CartState.class, CartState::new)). */
    public <T> T area(Class<T> type, Supplier<T> create) {
        // not computeIfAbsent: an area's constructor may ask for another area (nested creation)
        Object state = areas.get(type);
        if (state == null) {
            state = create.get();
            areas.put(type, state);
        }
        return type.cast(state);
    }

    public User user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** Opens a session for the user and returns its token (send it with Backend.withSession). */
    public String openSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    /** The user of a session token, or null when the token is unknown or absent. */
    public User sessionUser(String token) {
        return token == null ? null : user(sessions.get(token));
    }
}
