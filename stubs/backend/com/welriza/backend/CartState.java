/*
 * The shopping cart of the backend stand-in, shared by the areas that put goods into it (buy: the
 * cart, the bundle screen and the order list; discover: the course detail). The goods are the
 * discover catalog's (CourseState, by goods_id); this class keeps every user's cart, the union
 * (联报) offers and what the cart shows beyond the catalog (materials, address need, cycle),
 * seeded from /seed-buy.json ("carts", "unions", "goods_extra", "materials", "switches"). Seed times written
 * as <name>_days are days from the start of the backend and become <name>_at (seconds).
 *
 * goodsInfo(...) renders one goods in the shape of the app's bean.cart.GoodsInfo.
 * DiscoverRoutes answers POST v1/cart/add and GET v1/Cart/getCartCount (add, count, contains);
 * BuyRoutes answers the rest of the cart (GET v1/cart/get, GET v1/Cart/Get, POST v1/Cart/Add, POST
 * v1/Cart/Del, GET v1/Cart/calCartPrice, POST v1/cart/calCartPrice, GET v1/Cart/getSwitch).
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CartState {

    /** One goods in a user's cart. */
    public static class Entry {
        public String goods_id;
        public long in_cart_at;

        Entry(String goodsId, long inCartAt) {
            this.goods_id = goodsId;
            this.in_cart_at = inCartAt;
        }
    }

    /** Most goods one cart holds; a further add is refused. */
    public static final int MAX_CART = 30;

    private final Store store;
    /** The seed of the buy area (BuyState reads its parts from it too). */
    final JsonObject seed;
    /** goods_id -> keys added to the catalog's goods (need_address, material, cycle, place, ...). */
    public final Map<String, JsonObject> extra = new HashMap<>();
    /** material id -> name. */
    public final Map<Integer, String> materials = new LinkedHashMap<>();
    /** Union offers in the GetUnionResponse.Data shape without class_list, plus "goods_ids". */
    public final List<JsonObject> unions = new ArrayList<>();
    /** user_id -> cart, oldest first. */
    public final Map<String, List<Entry>> carts = new HashMap<>();

    private CartState(Store store) {
        this.store = store;
        seed = readSeed("/seed-buy.json");
        if (seed.has("goods_extra")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("goods_extra").entrySet()) {
                extra.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        for (JsonElement e : array(seed, "materials")) {
            JsonObject m = e.getAsJsonObject();
            materials.put(m.get("id").getAsInt(), m.get("name").getAsString());
        }
        for (JsonElement e : array(seed, "unions")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            days(u);
            unions.add(u);
        }
        if (seed.has("carts")) {
            for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("carts").entrySet()) {
                List<Entry> cart = new ArrayList<>();
                for (JsonElement e : c.getValue().getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    days(o);
                    cart.add(new Entry(o.get("goods_id").getAsString(), o.get("in_cart_at").getAsLong()));
                }
                carts.put(c.getKey(), cart);
            }
        }
    }

    public static CartState of(Store store) {
        return store.area(CartState.class, () -> new CartState(store));
    }

    /** Now in seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private CourseState catalog() {
        return CourseState.of(store);
    }

    /** true when the catalog knows the goods. */
    public boolean exists(String goodsId) {
        return goodsId != null && catalog().goodsType(goodsId) != 0;
    }

    /** 2 live, 5 face-to-face, 0 unknown. */
    public int goodsType(String goodsId) {
        return goodsId == null ? 0 : catalog().goodsType(goodsId);
    }

    /**
     * The goods in the GoodsInfo shape for this user (null for an unknown goods): a live class
     * with its subclasses as chapters, or a face-to-face class with its quota. Subclasses the user
     * already owns are left out of left_sub_count/left_sub_price. An ended class is invalid.
     */
    public JsonObject goodsInfo(String goodsId, String userId) {
        if (goodsId == null) {
            return null;
        }
        CourseState catalog = catalog();
        JsonObject g = new JsonObject();
        JsonArray chapters = new JsonArray();
        int owned = 0;
        int leftPrice = 0;
        java.util.Set<Integer> enrolled = userId == null ? null : catalog.enrolled.get(userId);
        CourseState.LiveClass live = catalog.classByGoodsId(goodsId);
        CourseState.OfflineClass offline = live == null ? catalog.offlineByGoodsId(goodsId) : null;
        List<CourseState.SubClass> subs;
        if (live != null) {
            g.addProperty("goods_type", CourseState.GOODS_LIVE);
            g.addProperty("class_id", String.valueOf(live.class_id));
            g.addProperty("title", live.subject);
            g.addProperty("subject", live.subject);
            g.addProperty("subject_type", live.subject_type);
            g.addProperty("short_desp", live.short_desp);
            g.addProperty("desp", live.desp);
            g.addProperty("price", live.price);
            g.addProperty("begin_at", live.begin_at);
            g.addProperty("end_at", live.end_at);
            g.addProperty("deadline_at", live.begin_at);
            g.addProperty("teachers", live.teachers());
            g.addProperty("can_refund", live.can_refund);
            g.addProperty("need_address", live.need_address);
            g.addProperty("quota", 0);
            g.addProperty("ordered", 0);
            subs = live.subclasses;
        } else if (offline != null) {
            g.addProperty("goods_type", CourseState.GOODS_OFFLINE);
            g.addProperty("class_id", String.valueOf(offline.class_id));
            g.addProperty("title", offline.title);
            g.addProperty("subject", offline.title);
            g.addProperty("subject_type", offline.subject_type);
            g.addProperty("city", offline.city);
            g.addProperty("grade", offline.grade);
            g.addProperty("price", offline.price);
            g.addProperty("begin_at", offline.begin_at);
            g.addProperty("end_at", offline.end_at);
            g.addProperty("deadline_at", offline.begin_at);
            g.addProperty("order_begin_at", offline.order_begin_at);
            g.addProperty("teachers", offline.teacher);
            g.addProperty("time_cycle", offline.time_cycle);
            g.addProperty("can_refund", 1);
            g.addProperty("need_address", 0);
            g.addProperty("quota", offline.quota);
            g.addProperty("ordered", offline.ordered);
            subs = offline.subs;
        } else {
            return null;
        }
        for (CourseState.SubClass s : subs) {
            JsonObject c = new JsonObject();
            c.addProperty("chapter_id", s.subclass_id);
            c.addProperty("subclass_id", s.subclass_id);
            c.addProperty("subject", s.subject);
            c.addProperty("price", s.price);
            c.addProperty("begin_at", s.begin_at);
            c.addProperty("end_at", s.end_at);
            chapters.add(c);
            if (enrolled != null && enrolled.contains(s.subclass_id)) {
                owned++;
            } else {
                leftPrice += s.price;
            }
        }
        g.addProperty("goods_id", goodsId);
        g.add("chapters", chapters);
        g.addProperty("subclass_count", subs.size());
        int price = g.get("price").getAsInt();
        if (offline != null) {
            // A face-to-face class sells whole until it starts (canBuy needs left_sub_price > 0 and
            // quota > ordered; the app tells a full class by a left_sub_price above 0).
            g.addProperty("left_sub_price", offline.begin_at > now() ? price : 0);
            g.addProperty("left_sub_count", 0);
        } else if (owned > 0 && owned < subs.size()) {
            g.addProperty("left_sub_price", leftPrice);
            g.addProperty("left_sub_count", subs.size() - owned);
        } else {
            g.addProperty("left_sub_price", 0);
            g.addProperty("left_sub_count", 0);
        }
        long end = g.get("end_at").getAsLong();
        g.addProperty("online", 1);
        g.addProperty("is_invalid", end < now() ? 1 : 0);
        g.addProperty("if_overdue", end < now() ? 1 : 0);
        if (!g.has("time_cycle")) {
            g.addProperty("time_cycle", "");
        }
        g.addProperty("cycle", "无周期");
        JsonObject union = unionOfGoods(goodsId);
        g.addProperty("union_id", union == null ? "0" : union.get("union_id").getAsString());
        JsonObject more = extra.get(goodsId);
        if (more != null) {
            for (Map.Entry<String, JsonElement> e : more.entrySet()) {
                g.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return g;
    }

    /** The price the goods sells at: left_sub_price when set, else price. */
    public static int sellPrice(JsonObject goodsInfo) {
        int left = intOf(goodsInfo, "left_sub_price");
        return left > 0 ? left : intOf(goodsInfo, "price");
    }

    /** A user's cart (created empty), oldest first. */
    public List<Entry> cart(String userId) {
        return carts.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    public int count(String userId) {
        return cart(userId).size();
    }

    public Entry entry(String userId, String goodsId) {
        for (Entry e : cart(userId)) {
            if (e.goods_id.equals(goodsId)) {
                return e;
            }
        }
        return null;
    }

    public boolean contains(String userId, String goodsId) {
        return entry(userId, goodsId) != null;
    }

    /**
     * Puts the goods into the user's cart; true when it was added, false when it was there
     * already, the cart is full (MAX_CART) or the goods is unknown.
     */
    public boolean add(String userId, String goodsId, int goodsType) {
        if (goodsType == 0 || contains(userId, goodsId) || count(userId) >= MAX_CART) {
            return false;
        }
        cart(userId).add(new Entry(goodsId, now()));
        return true;
    }

    public void remove(String userId, List<String> goodsIds) {
        cart(userId).removeIf(e -> goodsIds.contains(e.goods_id));
    }

    /** The union offer with that id, or null. */
    public JsonObject union(String unionId) {
        for (JsonObject u : unions) {
            if (u.get("union_id").getAsString().equals(unionId)) {
                return u;
            }
        }
        return null;
    }

    /** The union offer that the goods belongs to, or null. */
    public JsonObject unionOfGoods(String goodsId) {
        for (JsonObject u : unions) {
            if (unionGoods(u).contains(goodsId)) {
                return u;
            }
        }
        return null;
    }

    /** Goods ids of a union offer. */
    public List<String> unionGoods(JsonObject union) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : union.getAsJsonArray("goods_ids")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    // ---- seed helpers ----

    static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long longOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String strOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Turns every "<name>_days" (days from now) into "<name>_at" (seconds), also in nested values. */
    static void days(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                days(e);
            }
        } else if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                JsonElement value = o.get(key);
                if (key.endsWith("_days") && value.isJsonPrimitive()) {
                    o.remove(key);
                    o.addProperty(key.substring(0, key.length() - 5) + "_at", now() + Math.round(value.getAsDouble() * 86400));
                } else {
                    days(value);
                }
            }
        }
    }

    static JsonObject readSeed(String resource) {
        try (InputStream in = CartState.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
