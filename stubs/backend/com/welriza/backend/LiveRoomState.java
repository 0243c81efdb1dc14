/*
 * State of the live-room area of the backend stand-in (LiveRoomRoutes), kept in the Store with
 * LiveRoomState.of(store) and seeded from the class-path resource /seed-live1.json: one room per
 * live subclass of the discover catalog (CourseState), with its chat (IM room messages, which are
 * also the replay danmaku), gifts sent (room statistics and contribution ranking), questions
 * (答疑 issues), quiz questions and answers, promotion pushes, replay videos and courseware; plus
 * the gift catalog and switches, the seat each user holds in a class (the session that entered
 * last), the CRM progress reports, the share awards given, the proton orders, and the IM
 * websocket connections (each joined to one "type://room").
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;

public class LiveRoomState {

    /** A gift of the catalog (bean.live.Gift keys). */
    public static class Gift {
        public String code;
        public String name;
        public int price;
        public String icon;
        public String resource_svga;
    }

    /** One chat message of a room (IM ContentItem and barrage ChatMessage are made from it). */
    public static class Message {
        public long id;
        public String room_id;
        public int subclass_id;
        public int live_type;
        public int message_type;
        public int is_question;
        public String user_id;
        public String nickname;
        public String head_icon;
        public int role;
        public String message;
        public String message_key;
        public long created_at;
        public long relative_time;
    }

    /** A question asked in class (bean.live.Issue keys). */
    public static class Issue {
        public int id;
        public int subclass_id;
        public String asked_id;
        public String issue;
        public long asked_at;
        public String answer;
        public String answer_id;
        public long answer_at;
    }

    /** A quiz question; answers holds user_id -> the options chosen. */
    public static class Question {
        public int id;
        public int class_id;
        public int subclass_id;
        public int type;
        public int sub_type;
        public String title;
        public List<String> options = new ArrayList<>();
        public List<String> right_answer = new ArrayList<>();
        public long created_at;
        public long stop_at;
        public final Map<String, List<String>> answers = new LinkedHashMap<>();
        public final Set<String> seen = new HashSet<>();
    }

    /** A promotion push: 1 classes (goods_ids), 2 a link, 5 a union. */
    public static class Push {
        public int id;
        public int subclass_id;
        public int type;
        public int point;
        public int duration;
        public List<String> goods_ids = new ArrayList<>();
        public String title;
        public String url;
    }

    /** A replay video of a subclass: plain urls (definition 10..40) or an encrypted video id. */
    public static class Replay {
        public int subclass_id;
        public int video_encryption;
        public String video_id;
        public JsonArray urls = new JsonArray();
    }

    /** A live room (one per subclass). */
    public static class Room {
        public String room_id;
        public int subclass_id;
        public boolean gift_switch = true;
        public boolean muted;
        public final Set<String> mutedUsers = new HashSet<>();
        public final List<Message> messages = new ArrayList<>();
        /** gift name -> count sent (the 点赞/鼓掌 statistics). */
        public final Map<String, Integer> giftCounts = new LinkedHashMap<>();
        /** user_id -> protons spent on gifts in the room. */
        public final Map<String, Integer> contributions = new LinkedHashMap<>();
        public Integer currentQuestion;
    }

    /** An IM websocket connection; room is "liveType://roomId" once joined, else null. */
    public static class Connection {
        public WebSocket socket;
        public String user_id;
        public String room;
    }

    /** A proton top-up order (never paid: billing is a stand-in). */
    public static class ProtonOrder {
        public String order_no;
        public String user_id;
        public int number;
        public String channel;
        public long order_at;
        public long time_expire;
    }

    public final Map<String, Gift> gifts = new LinkedHashMap<>();
    public boolean globalSwitch;
    public boolean protonSwitch;
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    public final Map<Integer, Replay> replays = new HashMap<>();
    public final Map<Integer, String> courseware = new HashMap<>();
    public final List<Issue> issues = new ArrayList<>();
    public final Map<Integer, Question> questions = new LinkedHashMap<>();
    public final Map<Integer, Push> pushes = new LinkedHashMap<>();
    public String shareAwardSubject;
    public int shareAwardProton;
    /** "user_id:subclass_id" of the shares already rewarded. */
    public final Set<String> sharesRewarded = new HashSet<>();
    /** "user_id:subclass_id" -> session token of the device that entered the class last. */
    public final Map<String, String> seats = new HashMap<>();
    /** "user_id:subclass_id" -> the last CRM report {event, currentTime, totalTime, room_id}. */
    public final Map<String, JsonObject> progress = new HashMap<>();
    public final List<ProtonOrder> protonOrders = new ArrayList<>();
    /** Uploaded chat images by path. */
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    private long nextMessageId = 1;
    private int nextIssueId = 1;
    private int nextOrder = 1;
    private final CourseState catalog;

    private LiveRoomState(Store store, JsonObject seed) {
        catalog = CourseState.of(store);
        JsonObject switches = seed.getAsJsonObject("switches");
        globalSwitch = switches.get("global_switch").getAsBoolean();
        protonSwitch = switches.get("proton_switch").getAsBoolean();
        for (Gift g : list(seed, "gifts", Gift.class)) {
            gifts.put(g.code, g);
        }
        for (CourseState.LiveClass c : catalog.liveClasses.values()) {
            for (CourseState.SubClass s : c.subclasses) {
                Room r = new Room();
                r.room_id = "5" + s.subclass_id;
                r.subclass_id = s.subclass_id;
                rooms.put(s.subclass_id, r);
            }
        }
        for (JsonElement e : array(seed, "closed_gift_rooms")) {
            Room r = rooms.get(e.getAsInt());
            if (r != null) {
                r.gift_switch = false;
            }
        }
        for (JsonElement e : array(seed, "muted_rooms")) {
            Room r = rooms.get(e.getAsInt());
            if (r != null) {
                r.muted = true;
            }
        }
        for (JsonElement e : array(seed, "muted_users")) {
            JsonObject o = e.getAsJsonObject();
            Room r = rooms.get(o.get("subclass_id").getAsInt());
            if (r != null) {
                r.mutedUsers.add(o.get("user_id").getAsString());
            }
        }
        AccountState account = AccountState.of(store);
        JsonObject grants = seed.getAsJsonObject("proton_grants");
        for (Map.Entry<String, JsonElement> e : grants.entrySet()) {
            account.protons.merge(e.getKey(), e.getValue().getAsInt(), Integer::sum);
        }
        for (JsonElement e : array(seed, "replays")) {
            Replay r = Backend.GSON.fromJson(e, Replay.class);
            if (r.urls == null) {
                r.urls = new JsonArray();
            }
            replays.put(r.subclass_id, r);
        }
        for (JsonElement e : array(seed, "courseware")) {
            JsonObject o = e.getAsJsonObject();
            courseware.put(o.get("subclass_id").getAsInt(), o.get("html").getAsString());
        }
        long now = now();
        for (JsonElement e : array(seed, "chats")) {
            JsonObject o = e.getAsJsonObject();
            int subclassId = o.get("subclass_id").getAsInt();
            Room room = rooms.get(subclassId);
            Store.User u = store.user(o.get("user_id").getAsString());
            CourseState.SubClass sub = catalog.liveSubClass(subclassId);
            if (room == null || u == null || sub == null) {
                continue;
            }
            int type = "image".equals(str(o, "type")) ? 3 : "emotion".equals(str(o, "type")) ? 2 : 1;
            Message m = addMessage(room, 1, type, o.has("is_question") ? o.get("is_question").getAsInt() : 0, u, o.get("message").getAsString());
            m.relative_time = o.get("relative_time").getAsLong();
            m.created_at = sub.begin_at + m.relative_time;
        }
        for (JsonElement e : array(seed, "issues")) {
            JsonObject o = e.getAsJsonObject();
            Issue i = addIssue(o.get("subclass_id").getAsInt(), o.get("asked_id").getAsString(), o.get("issue").getAsString());
            i.asked_at = now + o.get("asked").getAsLong();
            if (o.has("answer")) {
                i.answer = o.get("answer").getAsString();
                i.answer_id = str(o, "answer_id");
                i.answer_at = now + o.get("answered").getAsLong();
            }
        }
        for (JsonElement e : array(seed, "questions")) {
            JsonObject o = e.getAsJsonObject();
            Question q = Backend.GSON.fromJson(o, Question.class);
            CourseState.SubClass sub = catalog.liveSubClass(q.subclass_id);
            q.class_id = sub == null ? 0 : sub.class_id;
            q.created_at = now;
            questions.put(q.id, q);
            if (o.has("current") && o.get("current").getAsBoolean() && rooms.containsKey(q.subclass_id)) {
                rooms.get(q.subclass_id).currentQuestion = q.id;
            }
        }
        for (Push p : list(seed, "pushes", Push.class)) {
            pushes.put(p.id, p);
        }
        JsonObject award = seed.getAsJsonObject("share_award");
        shareAwardSubject = award.get("subject").getAsString();
        shareAwardProton = award.get("proton").getAsInt();
    }

    /** The area state of this store, made from /seed-live1.json on first use. */
    public static LiveRoomState of(Store store) {
        // the areas this one reads are made first: an area can't be made while another is being made
        CourseState.of(store);
        AccountState.of(store);
        return store.area(LiveRoomState.class, () -> new LiveRoomState(store, readSeed("/seed-live1.json")));
    }

    private static JsonObject readSeed(String resource) {
        try (InputStream in = LiveRoomState.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static <T> List<T> list(JsonObject o, String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonElement e : array(o, key)) {
            result.add(Backend.GSON.fromJson(e, type));
        }
        return result;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    public CourseState catalog() {
        return catalog;
    }

    /** The room of a subclass, or null. */
    public Room room(int subclassId) {
        return rooms.get(subclassId);
    }

    /** The room with this id, or null. */
    public Room roomById(String roomId) {
        for (Room r : rooms.values()) {
            if (r.room_id.equals(roomId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Stores a chat message of a user in a room; its relative time counts from the class begin
     * (0 before it).
     */
    public Message addMessage(Room room, int liveType, int messageType, int isQuestion, Store.User user, String text) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.room_id = room.room_id;
        m.subclass_id = room.subclass_id;
        m.live_type = liveType;
        m.message_type = messageType;
        m.is_question = isQuestion;
        m.user_id = user.user_id;
        m.nickname = user.nickname;
        m.head_icon = user.avatar == null ? "" : user.avatar;
        m.role = user.role == 2 ? 1 : 0;
        m.message = text;
        m.message_key = "mk" + m.id;
        m.created_at = now();
        CourseState.SubClass sub = catalog.liveSubClass(room.subclass_id);
        m.relative_time = sub == null ? 0 : Math.max(0, m.created_at - sub.begin_at);
        room.messages.add(m);
        return m;
    }

    public Issue addIssue(int subclassId, String userId, String text) {
        Issue i = new Issue();
        i.id = nextIssueId++;
        i.subclass_id = subclassId;
        i.asked_id = userId;
        i.issue = text;
        i.asked_at = now();
        issues.add(i);
        return i;
    }

    public List<Issue> issues(int subclassId) {
        List<Issue> list = new ArrayList<>();
        for (Issue i : issues) {
            if (i.subclass_id == subclassId) {
                list.add(i);
            }
        }
        return list;
    }

    /** A new unpaid proton order, payable for 30 minutes. */
    public ProtonOrder addProtonOrder(String userId, int number, String channel) {
        ProtonOrder o = new ProtonOrder();
        o.order_no = "P" + now() + String.format("%04d", nextOrder++);
        o.user_id = userId;
        o.number = number;
        o.channel = channel;
        o.order_at = now();
        o.time_expire = o.order_at + BuyState.PAY_MINUTES * 60;
        protonOrders.add(o);
        return o;
    }

    /** The connections joined to "liveType://roomId". */
    public List<Connection> members(String room) {
        List<Connection> list = new ArrayList<>();
        for (Connection c : connections) {
            if (room.equals(c.room)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The connections joined to the room under any live type. */
    public List<Connection> membersOfRoom(String roomId) {
        List<Connection> list = new ArrayList<>();
        for (Connection c : connections) {
            if (c.room != null && c.room.endsWith("://" + roomId)) {
                list.add(c);
            }
        }
        return list;
    }
}
