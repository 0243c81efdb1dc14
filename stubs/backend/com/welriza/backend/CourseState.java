/*
 * State of the discover area of the backend stand-in (DiscoverRoutes), kept in the Store with
 * CourseState.of(store) and seeded from the class-path resource /seed-discover.json: the course
 * catalog (live classes with their subclasses, face-to-face classes), the live labels, hot words,
 * the course-centre banners, recommendations, articles and adverts, the in-school navigation JSON,
 * the function switches, the VIP cards, and per user the subclasses booked (free classes) or
 * enrolled in. Seed times are offsets in seconds from the moment the state is made.
 *
 * Other areas read the catalog through classByGoodsId/offlineByGoodsId/goodsType (the cart and
 * orders name goods by goods_id) and a user's courses through enrolledSubclasses.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseState {

    /** A live class as seeded (times already absolute, in epoch seconds). */
    public static class LiveClass {
        public int class_id;
        public String goods_id;
        public String subject;
        public String short_desp;
        public String desp;
        public String type;
        public String subject_type;
        public String course_belong;
        public String grade;
        public String difficult;
        public List<Integer> labels = new ArrayList<>();
        public int price;
        public String virtual_price;
        public long begin_at;
        public long end_at;
        public int can_refund;
        public int need_address;
        public int group_set;
        public int group_price;
        public int group_num;
        public long group_end_time;
        /** The class's QQ group and its QR image, shown to its buyers; empty when it has none. */
        public String qq_group_num;
        public String qr_code;
        public JsonArray teachers_info = new JsonArray();
        public List<SubClass> subclasses = new ArrayList<>();

        /** Teacher names joined by spaces, as the "teachers" text of the beans. */
        public String teachers() {
            StringBuilder sb = new StringBuilder();
            for (JsonElement t : teachers_info) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(t.getAsJsonObject().get("teacher_name").getAsString());
            }
            return sb.toString();
        }
    }

    /** A subclass (lesson) of a live class. */
    public static class SubClass {
        public int subclass_id;
        public int class_id;
        public String subject;
        public int price;
        public int group_price;
        public long begin_at;
        public long end_at;
    }

    /** A face-to-face class as seeded (times absolute). */
    public static class OfflineClass {
        public int class_id;
        public String goods_id;
        public String title;
        public String city;
        public String subject_type;
        public String grade;
        public String difficult;
        public int price;
        public long begin_at;
        public long end_at;
        public long order_begin_at;
        public int pre_days;
        public int quota;
        public int ordered;
        public String season;
        public String time_cycle;
        public String teacher;
        public JsonArray teachers_info = new JsonArray();
        public List<SubClass> subs = new ArrayList<>();
    }

    /** Goods types as the app names them: 2 live, 5 face-to-face. */
    public static final int GOODS_LIVE = 2;
    public static final int GOODS_OFFLINE = 5;

    public final long startedAt = System.currentTimeMillis() / 1000;
    public final Map<Integer, LiveClass> liveClasses = new LinkedHashMap<>();
    public final Map<Integer, OfflineClass> offlineClasses = new LinkedHashMap<>();
    public final JsonArray labels;
    public final List<String> keywords = new ArrayList<>();
    public final List<Integer> hotLives = new ArrayList<>();
    public final JsonArray banners;
    public final JsonArray recommendClass;
    public final JsonArray articles;
    public final JsonArray ads;
    /** func name -> {"switch": n, "extra": "..."} */
    public final JsonObject funcSwitches;
    public final JsonArray vipCards = new JsonArray();
    /** The navigation JSON the static host serves (text as sent). */
    public String navigateJson;
    /** user_id -> subclass ids the user booked (free classes), with the mobile booked with. */
    public final Map<String, Map<Integer, String>> bookings = new LinkedHashMap<>();
    /** user_id -> subclass ids (live or face-to-face) the user is enrolled in (bought). */
    public final Map<String, Set<Integer>> enrolled = new LinkedHashMap<>();

    private CourseState(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("live_classes")) {
            JsonObject o = e.getAsJsonObject();
            LiveClass c = new LiveClass();
            c.class_id = o.get("class_id").getAsInt();
            c.goods_id = str(o, "goods_id");
            c.subject = str(o, "subject");
            c.short_desp = str(o, "short_desp");
            c.desp = str(o, "desp");
            c.type = str(o, "type");
            c.subject_type = str(o, "subject_type");
            c.course_belong = str(o, "course_belong");
            c.grade = str(o, "grade");
            c.difficult = str(o, "difficult");
            for (JsonElement l : o.getAsJsonArray("labels")) {
                c.labels.add(l.getAsInt());
            }
            c.price = num(o, "price");
            c.virtual_price = str(o, "virtual_price");
            c.begin_at = at(o, "begin");
            c.end_at = at(o, "end");
            c.can_refund = num(o, "can_refund");
            c.need_address = num(o, "need_address");
            c.group_set = num(o, "group_set");
            c.group_price = num(o, "group_price");
            c.group_num = num(o, "group_num");
            c.group_end_time = o.has("group_end") ? at(o, "group_end") : 0;
            c.qq_group_num = str(o, "qq_group_num");
            c.qr_code = str(o, "qr_code");
            c.teachers_info = o.getAsJsonArray("teachers_info");
            for (JsonElement s : o.getAsJsonArray("subclasses")) {
                c.subclasses.add(subClass(s.getAsJsonObject(), c.class_id));
            }
            liveClasses.put(c.class_id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("offline_classes")) {
            JsonObject o = e.getAsJsonObject();
            OfflineClass c = new OfflineClass();
            c.class_id = o.get("class_id").getAsInt();
            c.goods_id = str(o, "goods_id");
            c.title = str(o, "title");
            c.city = str(o, "city");
            c.subject_type = str(o, "subject_type");
            c.grade = str(o, "grade");
            c.difficult = str(o, "difficult");
            c.price = num(o, "price");
            c.begin_at = at(o, "begin");
            c.end_at = at(o, "end");
            c.order_begin_at = at(o, "order_begin");
            c.pre_days = num(o, "pre_days");
            c.quota = num(o, "quota");
            c.ordered = num(o, "ordered");
            c.season = str(o, "season");
            c.time_cycle = str(o, "time_cycle");
            c.teacher = str(o, "teacher");
            c.teachers_info = o.getAsJsonArray("teachers_info");
            for (JsonElement s : o.getAsJsonArray("subs")) {
                c.subs.add(subClass(s.getAsJsonObject(), c.class_id));
            }
            offlineClasses.put(c.class_id, c);
        }
        labels = seed.getAsJsonArray("labels");
        for (JsonElement e : seed.getAsJsonArray("keywords")) {
            keywords.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("hot_lives")) {
            hotLives.add(e.getAsInt());
        }
        banners = seed.getAsJsonArray("banners");
        recommendClass = seed.getAsJsonArray("recommend_class");
        articles = seed.getAsJsonArray("articles");
        ads = seed.getAsJsonArray("ads");
        funcSwitches = seed.getAsJsonObject("func_switches");
        for (JsonElement e : seed.getAsJsonArray("vip_cards")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("begin_at", at(o, "begin"));
            o.addProperty("end_at", at(o, "end"));
            o.remove("begin");
            o.remove("end");
            vipCards.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("enrolled_subclasses")) {
            JsonObject o = e.getAsJsonObject();
            enrolled.computeIfAbsent(str(o, "user_id"), k -> new LinkedHashSet<>()).add(num(o, "subclass_id"));
        }
        navigateJson = Backend.GSON.toJson(seed.get("navigate"));
    }

    /** The area state of this store, made from /seed-discover.json on first use. */
    public static CourseState of(Store store) {
        return store.area(CourseState.class, () -> new CourseState(readSeed("/seed-discover.json")));
    }

    private static JsonObject readSeed(String resource) {
        try (InputStream in = CourseState.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private SubClass subClass(JsonObject o, int classId) {
        SubClass s = new SubClass();
        s.subclass_id = num(o, "subclass_id");
        s.class_id = classId;
        s.subject = str(o, "subject");
        s.price = num(o, "price");
        s.group_price = num(o, "group_price");
        s.begin_at = at(o, "begin");
        s.end_at = at(o, "end");
        return s;
    }

    private long at(JsonObject o, String key) {
        return startedAt + (o.has(key) ? o.get(key).getAsLong() : 0);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    public LiveClass classByGoodsId(String goodsId) {
        for (LiveClass c : liveClasses.values()) {
            if (c.goods_id.equals(goodsId)) {
                return c;
            }
        }
        return null;
    }

    public OfflineClass offlineByGoodsId(String goodsId) {
        for (OfflineClass c : offlineClasses.values()) {
            if (c.goods_id.equals(goodsId)) {
                return c;
            }
        }
        return null;
    }

    /** GOODS_LIVE or GOODS_OFFLINE for a known goods id, 0 for an unknown one. */
    public int goodsType(String goodsId) {
        if (classByGoodsId(goodsId) != null) {
            return GOODS_LIVE;
        }
        return offlineByGoodsId(goodsId) != null ? GOODS_OFFLINE : 0;
    }

    /** The live subclass with this id, or null. */
    public SubClass liveSubClass(int subclassId) {
        for (LiveClass c : liveClasses.values()) {
            for (SubClass s : c.subclasses) {
                if (s.subclass_id == subclassId) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The mobile a user booked a subclass with, or null when not booked. */
    public String bookedMobile(String userId, int subclassId) {
        Map<Integer, String> booked = userId == null ? null : bookings.get(userId);
        return booked == null ? null : booked.get(subclassId);
    }

    /**
     * The subclasses a user may watch: the live ones booked or enrolled in, then the face-to-face
     * ones enrolled in, in catalog order.
     */
    public List<SubClass> enrolledSubclasses(String userId) {
        List<SubClass> result = new ArrayList<>();
        if (userId == null) {
            return result;
        }
        Set<Integer> bought = enrolled.get(userId);
        Map<Integer, String> booked = bookings.get(userId);
        for (LiveClass c : liveClasses.values()) {
            for (SubClass s : c.subclasses) {
                if ((bought != null && bought.contains(s.subclass_id)) || (booked != null && booked.containsKey(s.subclass_id))) {
                    result.add(s);
                }
            }
        }
        for (OfflineClass c : offlineClasses.values()) {
            for (SubClass s : c.subs) {
                if (bought != null && bought.contains(s.subclass_id)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    /** The class of an enrolled subclass: its live class, or its face-to-face class in that shape. */
    public LiveClass classOf(SubClass s) {
        OfflineClass f = offlineClasses.get(s.class_id);
        if (f == null) {
            return liveClasses.get(s.class_id);
        }
        LiveClass c = new LiveClass();
        c.class_id = f.class_id;
        c.goods_id = f.goods_id;
        c.subject = f.title;
        c.short_desp = "";
        c.price = f.price;
        c.begin_at = f.begin_at;
        c.end_at = f.end_at;
        c.teachers_info = f.teachers_info;
        c.subclasses = f.subs;
        return c;
    }
}
