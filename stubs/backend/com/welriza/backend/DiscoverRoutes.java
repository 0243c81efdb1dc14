/*
 * Backend stand-in routes of the discover area: subject switch, the course
 * centre (banners, recommended classes, articles, adverts), the live-class search with its paging
 * and filters, labels, hot words and hot classes, the in-school navigation JSON and face-to-face
 * list, class detail (live and face-to-face), groups, the cart's add and count (on the CartState
 * shared with the buy area), booking of free classes, the user's enrolled classes, the function
 * switches and the VIP cards. State: CourseState (catalog, bookings, enrolments;
 * /seed-discover.json) and CartState.
 *
 * Envelopes: base.BaseResponse {"code","msg","result"} (Backend.ok/error), except the
 * face-to-face list (BaseResponse2, Backend.ok2/error2) and the group lookup on the face-to-face
 * host (a bare {"data":...}). Where the app needs a signed-in user the answer for a request without
 * a session is the refusal {"code":0,"msg":"请先登录"}.
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Each handler reads the request's fields and session user, reads or changes the store's
 * CourseState and CartState, and wraps a JSON object begun with Backend.ok() (ok2 for the
 * face-to-face list) in Backend.json. A guest sees every subject, while a signed-in user's
 * subject_type, set by switchSubject, filters banners, articles, adverts and recommended classes.
 * Shared builders keep answers alike: searchItem serves search and hotLives, subClassJson the
 * detail and user lists, classLabels flattens the label tree per call, and idList parses ids for
 * cart add and booking. Booking stores the mobile in cs.bookings, and detail answers add
 * booked_mobile from cs.bookedMobile.
 */
public class DiscoverRoutes {

    static final String LOGIN_FIRST = "请先登录";

    public static void register(Backend b) {
        // subject switch
        b.route("POST v1/User/switchSubject", DiscoverRoutes::switchSubject);
        // course centre
        b.route("GET v1/Classcenter/getAppInfo", DiscoverRoutes::getAppInfo);
        b.route("GET v1/Classcenter/getAppMoreArticle", DiscoverRoutes::getAppMoreArticle);
        // live-class lists, search and filters
        b.route("GET v1/Classcenter/getSingleAd", DiscoverRoutes::getSingleAd);
        b.route("GET v1/Live/search", DiscoverRoutes::search);
        b.route("GET v2/Labels/getLiveLabel", DiscoverRoutes::getLiveLabel);
        b.route("GET json/appconfig/app_navigate_data.json", DiscoverRoutes::navigate);
        b.route("GET v1/offline/getList", DiscoverRoutes::offlineList);
        b.route("GET v1/Live/getKeywords", DiscoverRoutes::getKeywords);
        b.route("GET v1/Live/hotLives", DiscoverRoutes::hotLives);
        // class detail and sign-up
        b.route("GET v1/Live/getClassInfo", DiscoverRoutes::getClassInfo);
        b.route("GET v1/Live/getGroupsInfo", DiscoverRoutes::getGroupsInfo);
        b.route("GET v1/offline/getByClassId", DiscoverRoutes::offlineClassInfo);
        b.route("GET v1/marketing/getNotGroupByGroupId", DiscoverRoutes::notGroupInfo);
        b.route("POST v1/cart/add", DiscoverRoutes::cartAdd);
        b.route("GET v1/Cart/getCartCount", DiscoverRoutes::cartCount);
        b.route("GET v1/Live/booking", DiscoverRoutes::booking);
        b.route("GET v1/Subclass/getUserSubclass", DiscoverRoutes::userSubclasses);
        b.route("GET v1/Live/getUserLiveClass", DiscoverRoutes::userLiveClasses);
        // VIP cards and function switches
        b.route("GET v3/vipcard/myVipCards", DiscoverRoutes::myVipCards);
        b.route("GET v3/systemswitch/funcSwitch", DiscoverRoutes::funcSwitch);
    }

    // ---- subject switch ----

    /** POST v1/User/switchSubject (subject): stores the user's subject and sets its cookie; unknown subjects are refused. */
    static MockResponse switchSubject(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Backend.json(Backend.error(LOGIN_FIRST));
        }
        String subject = req.field("subject");
        if (subject == null || subject.isEmpty()) {
            return Backend.json(Backend.error("请选择学科"));
        }
        for (Store.Subject s : req.store().subjects) {
            if (s.subject.equals(subject)) {
                user.subject_type = subject;
                return Backend.withSubject(Backend.json(Backend.ok()), subject);
            }
        }
        return Backend.json(Backend.error("学科不存在"));
    }

    // ---- course centre ----

    /** The subject the course centre shows: the user's, or every subject for a guest. */
    private static String subjectOf(Request req) {
        Store.User user = req.user();
        return user == null ? null : user.subject_type;
    }

    private static boolean forSubject(JsonObject o, String subject) {
        if (subject == null || !o.has("subject_type")) {
            return true;
        }
        String s = o.get("subject_type").getAsString();
        return s.isEmpty() || s.equals(subject);
    }

    private static List<JsonObject> articlesFor(Request req) {
        String subject = subjectOf(req);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : CourseState.of(req.store()).articles) {
            if (forSubject(e.getAsJsonObject(), subject)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The first page of articles (6); getAppMoreArticle's page n is the page after it. */
    static final int ARTICLE_PAGE = 6;

    /**
     * GET v1/Classcenter/getAppInfo: banners ("cycleplays"), recommended classes with their
     * class_info, and the first six articles, for the user's subject.
     */
    static MockResponse getAppInfo(Request req) {
        CourseState cs = CourseState.of(req.store());
        String subject = subjectOf(req);
        JsonArray banners = new JsonArray();
        for (JsonElement e : cs.banners) {
            if (forSubject(e.getAsJsonObject(), subject)) {
                banners.add(e);
            }
        }
        JsonArray recommend = new JsonArray();
        for (JsonElement e : cs.recommendClass) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            CourseState.LiveClass c = cs.liveClasses.get(r.get("class_id").getAsInt());
            if (c == null || (subject != null && !c.subject_type.equals(subject))) {
                continue;
            }
            r.addProperty("app_img_url", r.get("img_url").getAsString());
            r.addProperty("subject_type", c.subject_type);
            r.add("class_info", recommendClassInfo(cs, c));
            recommend.add(r);
        }
        List<JsonObject> articles = articlesFor(req);
        JsonObject answer = Backend.ok();
        answer.add("cycleplays", banners);
        answer.add("recommend_class", recommend);
        answer.add("articles", Backend.GSON.toJsonTree(articles.subList(0, Math.min(ARTICLE_PAGE, articles.size()))));
        return Backend.json(answer);
    }

    private static JsonObject recommendClassInfo(CourseState cs, CourseState.LiveClass c) {
        JsonObject o = new JsonObject();
        o.addProperty("class_id", c.class_id);
        o.addProperty("subject", c.subject);
        o.addProperty("desp", c.short_desp);
        o.addProperty("begin_at", c.begin_at);
        o.addProperty("end_at", c.end_at);
        o.addProperty("price", c.price);
        o.addProperty("online", 1);
        o.addProperty("subclass_count", c.subclasses.size());
        o.addProperty("course_object", c.type);
        o.addProperty("course_belong", c.course_belong);
        o.addProperty("goods_type", CourseState.GOODS_LIVE);
        o.addProperty("goods_id", Long.parseLong(c.goods_id));
        o.addProperty("teachers", c.teachers());
        o.addProperty("subject_type", c.subject_type);
        o.add("labels", classLabels(cs, c));
        o.add("teachers_info", c.teachers_info);
        return o;
    }

    /** GET v1/Classcenter/getAppMoreArticle (page, page_size): page n starts after getAppInfo's six. */
    static MockResponse getAppMoreArticle(Request req) {
        int page = Math.max(1, req.intField("page", 1));
        int size = Math.max(1, req.intField("page_size", ARTICLE_PAGE));
        List<JsonObject> articles = articlesFor(req);
        int from = Math.min(articles.size(), ARTICLE_PAGE + (page - 1) * size);
        int to = Math.min(articles.size(), from + size);
        JsonObject answer = Backend.ok();
        answer.add("articles", Backend.GSON.toJsonTree(articles.subList(from, to)));
        return Backend.json(answer);
    }

    // ---- live-class lists, search and filters ----

    /** GET v1/Classcenter/getSingleAd (type): the advert of that type (for the user's subject), or none. */
    static MockResponse getSingleAd(Request req) {
        int type = req.intField("type", 0);
        String subject = subjectOf(req);
        JsonObject answer = Backend.ok();
        for (JsonElement e : CourseState.of(req.store()).ads) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("type").getAsInt() == type && forSubject(ad, subject)) {
                answer.add("ad", ad);
                break;
            }
        }
        return Backend.json(answer);
    }

    /**
     * GET v1/Live/search: live classes filtered by type, labels (any of the comma-separated ids),
     * keyword (in title, description or teachers), course_belong, subject_type, difficult, grade
     * and is_end (1 ended, 2 not yet started), paged by page/num (default 12). A keyword search
     * (is_search=1) needs a keyword.
     */
    static MockResponse search(Request req) {
        CourseState cs = CourseState.of(req.store());
        String type = req.field("type");
        String labels = req.field("labels");
        String keyword = req.field("keyword");
        String belong = req.field("course_belong");
        String subjectType = req.field("subject_type");
        String difficult = req.field("difficult");
        String grade = req.field("grade");
        int isEnd = req.intField("is_end", 0);
        if (req.intField("is_search", 0) == 1 && empty(keyword)) {
            return Backend.json(Backend.error("请输入搜索内容"));
        }
        List<Integer> labelIds = new ArrayList<>();
        if (!empty(labels)) {
            for (String l : labels.split(",")) {
                try {
                    labelIds.add(Integer.parseInt(l.trim()));
                } catch (NumberFormatException ignored) {
                    // not a label id
                }
            }
        }
        long now = cs.now();
        List<CourseState.LiveClass> found = new ArrayList<>();
        for (CourseState.LiveClass c : cs.liveClasses.values()) {
            if (!empty(type) && !type.equals(c.type)) continue;
            if (!empty(belong) && !belong.equals(c.course_belong)) continue;
            if (!empty(subjectType) && !subjectType.equals(c.subject_type)) continue;
            if (!empty(difficult) && !difficult.equals(c.difficult)) continue;
            if (!empty(grade) && !grade.equals(c.grade)) continue;
            if (isEnd == 1 && c.end_at >= now) continue;
            if (isEnd == 2 && c.begin_at <= now) continue;
            if (!labelIds.isEmpty() && Collections.disjoint(labelIds, c.labels)) continue;
            if (!empty(keyword) && !(c.subject.contains(keyword) || c.short_desp.contains(keyword) || c.teachers().contains(keyword))) continue;
            found.add(c);
        }
        int page = Math.max(1, req.intField("page", 1));
        int num = Math.max(1, req.intField("num", 12));
        JsonArray items = new JsonArray();
        Store.User user = req.user();
        for (int i = (page - 1) * num; i < Math.min(found.size(), page * num); i++) {
            items.add(searchItem(req, cs, found.get(i), user));
        }
        JsonObject answer = Backend.ok();
        answer.addProperty("current", page);
        answer.add("items", items);
        return Backend.json(answer);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A class as LiveClassSearchItem reads it. */
    private static JsonObject searchItem(Request req, CourseState cs, CourseState.LiveClass c, Store.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("class_id", c.class_id);
        o.addProperty("goods_id", c.goods_id);
        o.addProperty("subject", c.subject);
        o.addProperty("short_desp", c.short_desp);
        o.addProperty("type", c.type);
        o.addProperty("subject_type", c.subject_type);
        o.addProperty("course_belong", c.course_belong);
        o.addProperty("module_name", c.type);
        o.addProperty("price", c.price);
        o.addProperty("virtual_price", c.virtual_price);
        o.addProperty("begin_at", c.begin_at);
        o.addProperty("end_at", c.end_at);
        o.addProperty("online", 1);
        o.addProperty("subclass_count", c.subclasses.size());
        o.addProperty("teachers", c.teachers());
        o.add("teachers_info", c.teachers_info);
        o.addProperty("cart_exist", user != null && CartState.of(req.store()).contains(user.user_id, c.goods_id));
        JsonArray panel = new JsonArray();
        for (JsonElement l : classLabels(cs, c)) {
            JsonObject p = new JsonObject();
            p.addProperty("label_type", l.getAsJsonObject().get("label_type").getAsString());
            p.addProperty("label_name", l.getAsJsonObject().get("label_name").getAsString());
            panel.add(p);
        }
        o.add("panel_labels", panel);
        if (c.group_set == 1) {
            JsonObject g = new JsonObject();
            g.addProperty("group_set", 1);
            g.addProperty("group_price", c.group_price);
            g.addProperty("group_end_time", c.group_end_time);
            o.add("group_setting", g);
        }
        return o;
    }

    /** The class's labels as bean.class_label.ClassLabel reads them (id, label_name, label_type). */
    private static JsonArray classLabels(CourseState cs, CourseState.LiveClass c) {
        Map<Integer, String[]> names = new LinkedHashMap<>();
        collectLabels(cs.labels, null, names);
        JsonArray list = new JsonArray();
        for (int id : c.labels) {
            String[] n = names.get(id);
            if (n != null) {
                JsonObject l = new JsonObject();
                l.addProperty("id", id);
                l.addProperty("label_name", n[0]);
                l.addProperty("label_type", n[1]);
                list.add(l);
            }
        }
        return list;
    }

    private static void collectLabels(JsonArray nodes, String module, Map<Integer, String[]> into) {
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            String name = n.has("module_name") ? n.get("module_name").getAsString() : module;
            if (n.has("label_id")) {
                into.put(n.get("label_id").getAsInt(), new String[]{n.get("label_name").getAsString(), module});
                collectLabels(n.getAsJsonArray("knowledge_labels"), module, into);
            } else {
                collectLabels(n.getAsJsonArray("children"), name, into);
            }
        }
    }

    /** GET v2/Labels/getLiveLabel: the label tree (module groups, subgroups, labels). */
    static MockResponse getLiveLabel(Request req) {
        JsonObject answer = Backend.ok();
        answer.add("liveLabel", CourseState.of(req.store()).labels);
        return Backend.json(answer);
    }

    /** GET json/appconfig/app_navigate_data.json (the static host): the in-school navigation. */
    static MockResponse navigate(Request req) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(CourseState.of(req.store()).navigateJson);
    }

    static final int OFFLINE_PAGE = 10;

    /**
     * GET v1/offline/getList (current_page, subject_type, grade, difficult): face-to-face classes,
     * ten a page, in the BaseResponse2 envelope {"code","message","data":{current_page,data,total_pages}}.
     */
    static MockResponse offlineList(Request req) {
        CourseState cs = CourseState.of(req.store());
        String subjectType = req.field("subject_type");
        String grade = req.field("grade");
        String difficult = req.field("difficult");
        List<CourseState.OfflineClass> found = new ArrayList<>();
        for (CourseState.OfflineClass c : cs.offlineClasses.values()) {
            if (!empty(subjectType) && !subjectType.equals(c.subject_type)) continue;
            if (!empty(grade) && !grade.equals(c.grade)) continue;
            if (!empty(difficult) && !difficult.equals(c.difficult)) continue;
            found.add(c);
        }
        int page = Math.max(1, req.intField("current_page", 1));
        JsonArray items = new JsonArray();
        Store.User user = req.user();
        for (int i = (page - 1) * OFFLINE_PAGE; i < Math.min(found.size(), page * OFFLINE_PAGE); i++) {
            items.add(offlineItem(req, found.get(i), user));
        }
        JsonObject data = new JsonObject();
        data.addProperty("current_page", page);
        data.add("data", items);
        data.addProperty("total_pages", (found.size() + OFFLINE_PAGE - 1) / OFFLINE_PAGE);
        JsonObject answer = Backend.ok2();
        answer.add("data", data);
        return Backend.json(answer);
    }

    /** A face-to-face class as OfflineClassItem reads it (activity_info is always an object). */
    private static JsonObject offlineItem(Request req, CourseState.OfflineClass c, Store.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("class_id", c.class_id);
        o.addProperty("goods_id", c.goods_id);
        o.addProperty("title", c.title);
        o.addProperty("city", c.city);
        o.addProperty("subject_type", c.subject_type);
        o.addProperty("grade", c.grade);
        o.addProperty("course_belong", "面授");
        o.addProperty("season", c.season);
        o.addProperty("time_cycle", c.time_cycle);
        o.addProperty("teacher", c.teacher);
        o.add("teachers_info", c.teachers_info);
        o.addProperty("price", c.price);
        o.addProperty("real_price", c.price);
        o.addProperty("begin_at", c.begin_at);
        o.addProperty("end_at", c.end_at);
        o.addProperty("order_begin_at", c.order_begin_at);
        o.addProperty("pre_days", c.pre_days);
        o.addProperty("quota", c.quota);
        o.addProperty("ordered", c.ordered);
        o.addProperty("online", 1);
        o.add("activity_info", new JsonObject());
        o.addProperty("cart_exist", user != null && CartState.of(req.store()).contains(user.user_id, c.goods_id));
        JsonArray subs = new JsonArray();
        for (CourseState.SubClass s : c.subs) {
            JsonObject so = new JsonObject();
            so.addProperty("subclass_id", s.subclass_id);
            so.addProperty("price", s.price);
            so.addProperty("begin_at", s.begin_at);
            so.addProperty("end_at", s.end_at);
            subs.add(so);
        }
        o.add("subs_info", subs);
        return o;
    }

    /** GET v1/Live/getKeywords: the hot words. */
    static MockResponse getKeywords(Request req) {
        JsonArray items = new JsonArray();
        for (String k : CourseState.of(req.store()).keywords) {
            JsonObject o = new JsonObject();
            o.addProperty("keywords", k);
            items.add(o);
        }
        JsonObject answer = Backend.ok();
        answer.add("items", items);
        return Backend.json(answer);
    }

    /** GET v1/Live/hotLives: the classes others buy most ("大佬们都在买"). */
    static MockResponse hotLives(Request req) {
        CourseState cs = CourseState.of(req.store());
        JsonArray items = new JsonArray();
        Store.User user = req.user();
        for (int id : cs.hotLives) {
            CourseState.LiveClass c = cs.liveClasses.get(id);
            if (c != null) {
                items.add(searchItem(req, cs, c, user));
            }
        }
        JsonObject answer = Backend.ok();
        answer.add("items", items);
        return Backend.json(answer);
    }

    // ---- class detail and sign-up ----

    /**
     * GET v1/Live/getClassInfo (class_id): {"data":{"class_info":{...}}} as LiveClassInfo reads it;
     * each subclass carries booked_mobile when the user booked it. Unknown ids are refused.
     */
    static MockResponse getClassInfo(Request req) {
        CourseState cs = CourseState.of(req.store());
        CourseState.LiveClass c = liveClass(cs, req.field("class_id"));
        if (c == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        Store.User user = req.user();
        String userId = user == null ? null : user.user_id;
        JsonObject info = new JsonObject();
        info.addProperty("class_id", String.valueOf(c.class_id));
        info.addProperty("goods_id", c.goods_id);
        info.addProperty("subject", c.subject);
        info.addProperty("short_desp", c.short_desp);
        info.addProperty("desp", c.desp);
        info.addProperty("type", c.type);
        info.addProperty("subject_type", c.subject_type);
        info.addProperty("price", c.price);
        info.addProperty("virtual_price", Integer.parseInt(c.virtual_price.isEmpty() ? "0" : c.virtual_price));
        info.addProperty("begin_at", c.begin_at);
        info.addProperty("end_at", c.end_at);
        info.addProperty("online", 1);
        info.addProperty("can_open", 1);
        info.addProperty("can_refund", c.can_refund);
        info.addProperty("need_address", c.need_address);
        info.addProperty("teachers", c.teachers());
        info.add("teachers_info", c.teachers_info);
        info.add("labels", classLabels(cs, c));
        info.addProperty("group_set", c.group_set);
        info.addProperty("group_price", c.group_price);
        info.addProperty("group_num", c.group_num);
        info.addProperty("group_end_time", c.group_end_time);
        info.addProperty("time_cycle", "");
        info.addProperty("cart_exist", userId != null && CartState.of(req.store()).contains(userId, c.goods_id));
        info.add("material_info", new JsonArray());
        info.addProperty("qq_group_num", c.qq_group_num);
        info.addProperty("qr_code", c.qr_code);
        JsonArray subs = new JsonArray();
        JsonArray groupInfo = new JsonArray();
        for (CourseState.SubClass s : c.subclasses) {
            JsonObject so = subClassJson(cs, c, s);
            String booked = cs.bookedMobile(userId, s.subclass_id);
            if (booked != null) {
                so.addProperty("booked_mobile", booked);
            }
            subs.add(so);
            if (c.group_set == 1) {
                JsonObject g = new JsonObject();
                g.addProperty("subclass_id", s.subclass_id);
                g.addProperty("group_price", s.group_price);
                groupInfo.add(g);
            }
        }
        info.add("subclass", subs);
        info.add("subclass_group_info", groupInfo);
        JsonObject data = new JsonObject();
        data.add("class_info", info);
        JsonObject answer = Backend.ok();
        answer.add("data", data);
        return Backend.json(answer);
    }

    private static CourseState.LiveClass liveClass(CourseState cs, String classId) {
        try {
            return cs.liveClasses.get(Integer.parseInt(classId.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A subclass as LiveSubClassLight reads it (sub_index from 0). */
    private static JsonObject subClassJson(CourseState cs, CourseState.LiveClass c, CourseState.SubClass s) {
        JsonObject o = new JsonObject();
        o.addProperty("subclass_id", String.valueOf(s.subclass_id));
        o.addProperty("class_id", String.valueOf(c.class_id));
        o.addProperty("subject", s.subject);
        o.addProperty("class_subject", c.subject);
        o.addProperty("price", s.price);
        o.addProperty("group_price", s.group_price);
        o.addProperty("begin_at", s.begin_at);
        o.addProperty("end_at", s.end_at);
        o.addProperty("teachers", c.teachers());
        o.addProperty("online", 1);
        o.addProperty("goods_type", cs.goodsType(c.goods_id));
        o.addProperty("sub_index", c.subclasses.indexOf(s));
        o.addProperty("subclass_count", c.subclasses.size());
        return o;
    }

    /** GET v1/Live/getGroupsInfo (class_id): the open groups (none in the seed) and the user's group. */
    static MockResponse getGroupsInfo(Request req) {
        if (liveClass(CourseState.of(req.store()), req.field("class_id")) == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        JsonObject answer = Backend.ok();
        answer.add("items", new JsonArray());
        answer.add("user_group", JsonNull.INSTANCE);
        return Backend.json(answer);
    }

    /** GET v1/offline/getByClassId (class_id): the face-to-face class as OfflineClassInfo reads it. */
    static MockResponse offlineClassInfo(Request req) {
        CourseState cs = CourseState.of(req.store());
        CourseState.OfflineClass c = null;
        try {
            c = cs.offlineClasses.get(Integer.parseInt(req.field("class_id").trim()));
        } catch (RuntimeException ignored) {
            // not a class id
        }
        if (c == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        JsonObject o = offlineItem(req, c, req.user());
        JsonArray subs = o.getAsJsonArray("subs_info");
        int index = 1;
        for (JsonElement s : subs) {
            s.getAsJsonObject().addProperty("sub_index", index++);
            s.getAsJsonObject().addProperty("teacher_name", c.teacher);
        }
        o.addProperty("difficult", empty(c.difficult) ? 0 : Integer.parseInt(c.difficult));
        o.addProperty("order_dead_line_at", c.begin_at);
        JsonObject answer = Backend.ok();
        answer.add("data", o);
        return Backend.json(answer);
    }

    /** GET v1/marketing/getNotGroupByGroupId (class_id, goods_type): open groups (none) as GroupInfoResponse. */
    static MockResponse notGroupInfo(Request req) {
        JsonObject data = new JsonObject();
        data.add("items", new JsonArray());
        data.add("user_group", JsonNull.INSTANCE);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Backend.json(answer);
    }

    /**
     * POST v1/cart/add (goodsIds, a JSON array like [9101]): adds the goods to the user's cart.
     * Refused without a session, for unknown goods, and when no goods could be added (all in the
     * cart already, or the cart full).
     */
    static MockResponse cartAdd(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Backend.json(Backend.error(LOGIN_FIRST));
        }
        List<String> ids = idList(req.field("goodsIds"));
        if (ids.isEmpty()) {
            return Backend.json(Backend.error("请选择课程"));
        }
        CartState cart = CartState.of(req.store());
        for (String id : ids) {
            if (!cart.exists(id)) {
                return Backend.json(Backend.error("课程不存在"));
            }
        }
        boolean added = false;
        boolean inCart = true;
        for (String id : ids) {
            inCart &= cart.contains(user.user_id, id);
            added |= cart.add(user.user_id, id, cart.goodsType(id));
        }
        if (!added) {
            return Backend.json(Backend.error(inCart ? "课程已在购课单中" : "购课单已满"));
        }
        return Backend.json(Backend.ok());
    }

    /** The ids of a JSON array text such as "[9101,9102]" (or a bare comma list), as strings. */
    static List<String> idList(String text) {
        List<String> ids = new ArrayList<>();
        if (empty(text)) {
            return ids;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonArray()) {
                for (JsonElement id : e.getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
                return ids;
            }
        } catch (RuntimeException ignored) {
            // not JSON: read as a comma list
        }
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** GET v1/Cart/getCartCount: the number of goods in the user's cart. */
    static MockResponse cartCount(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Backend.json(Backend.error(LOGIN_FIRST));
        }
        JsonObject answer = Backend.ok();
        answer.addProperty("cart_count", CartState.of(req.store()).count(user.user_id));
        return Backend.json(answer);
    }

    /**
     * GET v1/Live/booking (product_id: JSON array of subclass ids, mobile, nocode): books free
     * subclasses for the user. Refused without a session or mobile, for unknown or paid subclasses,
     * and when all of them are booked already.
     */
    static MockResponse booking(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Backend.json(Backend.error(LOGIN_FIRST));
        }
        String mobile = req.field("mobile");
        if (empty(mobile)) {
            return Backend.json(Backend.error("请先绑定手机号"));
        }
        List<String> ids = idList(req.field("product_id"));
        if (ids.isEmpty()) {
            return Backend.json(Backend.error("请选择课程"));
        }
        CourseState cs = CourseState.of(req.store());
        List<Integer> subclassIds = new ArrayList<>();
        for (String id : ids) {
            CourseState.SubClass s;
            try {
                s = cs.liveSubClass(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                s = null;
            }
            if (s == null) {
                return Backend.json(Backend.error("课程不存在"));
            }
            if (s.price != 0) {
                return Backend.json(Backend.error("该课程需报名购买"));
            }
            subclassIds.add(s.subclass_id);
        }
        Map<Integer, String> booked = cs.bookings.computeIfAbsent(user.user_id, k -> new LinkedHashMap<>());
        boolean added = false;
        for (int id : subclassIds) {
            if (!booked.containsKey(id)) {
                booked.put(id, mobile);
                added = true;
            }
        }
        if (!added) {
            return Backend.json(Backend.error("您已预约过该课程"));
        }
        return Backend.json(Backend.ok());
    }

    /** GET v1/Subclass/getUserSubclass: the subclasses the user booked or is enrolled in (none for a guest). */
    static MockResponse userSubclasses(Request req) {
        CourseState cs = CourseState.of(req.store());
        Store.User user = req.user();
        String userId = user == null ? null : user.user_id;
        JsonArray items = new JsonArray();
        for (CourseState.SubClass s : cs.enrolledSubclasses(userId)) {
            JsonObject o = subClassJson(cs, cs.classOf(s), s);
            String booked = cs.bookedMobile(userId, s.subclass_id);
            if (booked != null) {
                o.addProperty("booked_mobile", booked);
            }
            items.add(o);
        }
        JsonObject answer = Backend.ok();
        answer.add("items", items);
        return Backend.json(answer);
    }

    /** GET v1/Live/getUserLiveClass: the live classes of the user's booked or enrolled subclasses, with those. */
    static MockResponse userLiveClasses(Request req) {
        CourseState cs = CourseState.of(req.store());
        Store.User user = req.user();
        String userId = user == null ? null : user.user_id;
        Map<Integer, JsonObject> classes = new LinkedHashMap<>();
        for (CourseState.SubClass s : cs.enrolledSubclasses(userId)) {
            if (cs.offlineClasses.containsKey(s.class_id)) {
                continue;
            }
            CourseState.LiveClass c = cs.classOf(s);
            JsonObject o = classes.get(c.class_id);
            if (o == null) {
                o = new JsonObject();
                o.addProperty("class_id", String.valueOf(c.class_id));
                o.addProperty("subject", c.subject);
                o.addProperty("short_desp", c.short_desp);
                o.addProperty("price", c.price);
                o.addProperty("online", 1);
                o.addProperty("begin_at", c.begin_at);
                o.addProperty("end_at", c.end_at);
                o.addProperty("teachers", c.teachers());
                o.addProperty("subclass_count", c.subclasses.size());
                o.add("subclass", new JsonArray());
                classes.put(c.class_id, o);
            }
            o.getAsJsonArray("subclass").add(subClassJson(cs, c, s));
        }
        JsonObject answer = Backend.ok();
        answer.add("items", Backend.GSON.toJsonTree(new ArrayList<>(classes.values())));
        return Backend.json(answer);
    }

    // ---- VIP cards and function switches ----

    /** GET v3/vipcard/myVipCards (page, page_size, vip_type): the user's VIP cards of that type. */
    static MockResponse myVipCards(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Backend.json(Backend.error(LOGIN_FIRST));
        }
        int vipType = req.intField("vip_type", 0);
        List<JsonElement> cards = new ArrayList<>();
        for (JsonElement e : CourseState.of(req.store()).vipCards) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("user_id").getAsString().equals(user.user_id)
                    && (vipType == 0 || card.get("vip_type").getAsInt() == vipType)) {
                cards.add(card);
            }
        }
        int page = Math.max(1, req.intField("page", 1));
        int size = Math.max(1, req.intField("page_size", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(cards.size(), page * size); i++) {
            list.add(cards.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", cards.size());
        data.add("list", list);
        JsonObject answer = Backend.ok();
        answer.add("data", data);
        return Backend.json(answer);
    }

    /** GET v3/systemswitch/funcSwitch (func): the switch and its extra text; unknown ones are off. */
    static MockResponse funcSwitch(Request req) {
        String func = req.field("func");
        JsonObject switches = CourseState.of(req.store()).funcSwitches;
        JsonObject data;
        if (func != null && switches.has(func)) {
            data = switches.getAsJsonObject(func).deepCopy();
        } else {
            data = new JsonObject();
            data.addProperty("switch", 0);
            data.addProperty("extra", "");
        }
        JsonObject answer = Backend.ok();
        answer.add("data", data);
        return Backend.json(answer);
    }
}
