/*
 * State of the buy area of the backend stand-in (BuyRoutes): delivery addresses and the area
 * lists of the address picker, the face-to-face sign-up forms, orders with their sub-orders
 * (one per goods), group buys, the users' gift certificates (礼券) and the redeem codes (兑换码)
 * with the redeem history. Seeded from /seed-buy.json (read by CartState); the goods are the
 * discover catalog's (CartState.goodsInfo).
 *
 * Prices are computed here (quote): the goods' prices, less a union (联报) discount when every
 * goods of a union is bought together, less the gift certificate. Payment never succeeds through
 * the Ping++ stand-in; an order of price 0 is paid at once, and a test marks an order paid with
 * pay(order_no, channel).
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BuyState {

    /** A delivery address in the app's DeliveryAddress shape. */
    public static class Address {
        public int id;
        public String user_id;
        public String name;
        public String mobile;
        public String province;
        public String city;
        public String district;
        public String address;
        public int is_default;
    }

    /** A gift certificate of a user; used_by is the order that spends it. */
    public static class Coupon {
        public int id;
        public String title;
        public int amount;
        public String used_by;
    }

    /** A redeem code: the classes it offers (CouponContent shape) and how many may be chosen. */
    public static class Code {
        public String code;
        public int number_limit;
        public List<JsonObject> items = new ArrayList<>();
        public String used_by;
        public long used_at;
    }

    /** One goods of an order, with its own order number (refunds go by it). */
    public static class Sub {
        public String order_no;
        public String goods_id;
        public int goods_type;
        public int state;
        public int total_price;
        public int real_price;
        public int coupon_price;
        public int coupon_id;
        public int refund_money;
        public long refund_at;
        public int refund_state;
        public String express_no;
        public int activity_type;
        public int activity_id;
        /** JSON of the face-to-face sign-up form the sub-order was made with, if any. */
        public JsonObject form;
    }

    /** An order: state 1 unpaid, 2 paid, 3 timed out, 4 refunded, 6 cancelled. */
    public static class Order {
        public String order_no;
        public String user_id;
        public int state;
        public long order_at;
        public long charge_at;
        public String channel;
        public String payment_no;
        public int from_source;
        public int coupon_id;
        public int coupon_price;
        public int total_price;
        public int real_price;
        public int address_id;
        public Address address;
        public String union_id;
        public int group_id;
        public final List<Sub> subs = new ArrayList<>();
    }

    /** A group buy (拼团) of one goods. */
    public static class Group {
        public int group_id;
        public String goods_id;
        public int group_num;
        public int duration;
        public long create_at;
        public long end_at;
        /** 1 in progress, 2 succeeded, 3 failed. */
        public int state;
        public int can_refund;
        public final List<JsonObject> members = new ArrayList<>();
    }

    /** The result of pricing a set of goods. */
    public static class Quote {
        public int original_price;
        public int cart_price;
        public int coupon_id;
        public int coupon_price;
        /** goods_id -> price after the union discount and the certificate. */
        public final Map<String, Integer> goods_price = new LinkedHashMap<>();
        /** goods_id -> price before any discount. */
        public final Map<String, Integer> goods_original = new LinkedHashMap<>();
        /** goods_id -> certificate part of its discount. */
        public final Map<String, Integer> goods_coupon = new LinkedHashMap<>();
        /** union_id -> {union_id, original_price, real_price, goods_price{}} of the unions applied. */
        public final Map<String, JsonObject> unions = new LinkedHashMap<>();
        /** The goods ids the union of that goods applies to (empty when none applies). */
        public final Map<String, String> union_of = new HashMap<>();
        /** Why the goods can't be priced, or null. */
        public String error;
    }

    public static final int MAX_ADDRESSES = 7;
    /** Minutes an unpaid order may be paid in. */
    public static final int PAY_MINUTES = 30;

    private final Store store;
    public final Map<String, List<Address>> addresses = new HashMap<>();
    private int nextAddressId = 100;
    /** province -> city -> districts. */
    public final Map<String, Map<String, List<String>>> areas = new LinkedHashMap<>();
    /** user_id -> class_id -> sign-up form (DataBean shape). */
    public final Map<String, Map<Integer, JsonObject>> forms = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** Seeded orders by their "ref" (for tests). */
    public final Map<String, Order> refs = new HashMap<>();
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    private int nextGroupId = 900;
    public final Map<String, List<Coupon>> coupons = new HashMap<>();
    public final Map<String, Code> codes = new LinkedHashMap<>();
    /** user_id -> redeem history (CouponHistory shape), newest first. */
    public final Map<String, List<JsonObject>> history = new HashMap<>();
    private final Random random = new Random(7);

    private BuyState(Store store) {
        this.store = store;
        JsonObject seed = CartState.of(store).seed;
        if (seed.has("addresses")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("addresses").entrySet()) {
                for (JsonElement a : e.getValue().getAsJsonArray()) {
                    Address address = Backend.GSON.fromJson(a, Address.class);
                    address.user_id = e.getKey();
                    addresses(e.getKey()).add(address);
                }
            }
        }
        if (seed.has("areas")) {
            for (Map.Entry<String, JsonElement> p : seed.getAsJsonObject("areas").entrySet()) {
                Map<String, List<String>> cities = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> c : p.getValue().getAsJsonObject().entrySet()) {
                    List<String> districts = new ArrayList<>();
                    for (JsonElement d : c.getValue().getAsJsonArray()) {
                        districts.add(d.getAsString());
                    }
                    cities.put(c.getKey(), districts);
                }
                areas.put(p.getKey(), cities);
            }
        }
        if (seed.has("user_coupons")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("user_coupons").entrySet()) {
                for (JsonElement c : e.getValue().getAsJsonArray()) {
                    coupons.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(Backend.GSON.fromJson(c, Coupon.class));
                }
            }
        }
        for (JsonElement e : CartState.array(seed, "coupon_codes")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            CartState.days(o);
            Code code = new Code();
            code.code = o.get("code").getAsString();
            code.number_limit = o.get("number_limit").getAsInt();
            code.used_by = CartState.strOf(o, "used_by");
            for (JsonElement item : o.getAsJsonArray("items")) {
                code.items.add(item.getAsJsonObject());
            }
            codes.put(code.code, code);
        }
        if (seed.has("coupon_history")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("coupon_history").entrySet()) {
                JsonArray list = e.getValue().getAsJsonArray().deepCopy();
                CartState.days(list);
                for (JsonElement h : list) {
                    history.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(h.getAsJsonObject());
                }
            }
        }
        for (JsonElement e : CartState.array(seed, "groups")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            CartState.days(o);
            Group g = new Group();
            g.group_id = o.get("group_id").getAsInt();
            g.goods_id = o.get("goods_id").getAsString();
            g.group_num = o.get("group_num").getAsInt();
            g.duration = CartState.intOf(o, "duration");
            g.create_at = CartState.longOf(o, "create_at");
            g.end_at = CartState.longOf(o, "end_at");
            g.state = o.get("state").getAsInt();
            g.can_refund = CartState.intOf(o, "can_refund");
            for (JsonElement m : o.getAsJsonArray("members")) {
                g.members.add(m.getAsJsonObject());
            }
            groups.put(g.group_id, g);
        }
        for (JsonElement e : CartState.array(seed, "orders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            CartState.days(o);
            List<String> goodsIds = new ArrayList<>();
            for (JsonElement id : o.getAsJsonArray("goods_ids")) {
                goodsIds.add(id.getAsString());
            }
            String userId = o.get("user_id").getAsString();
            int groupId = CartState.intOf(o, "group_id");
            Order order = newOrder(userId, goodsIds, CartState.intOf(o, "coupon_id"), CartState.intOf(o, "address_id"), 0, groupId, o.get("order_at").getAsLong());
            if (order == null) {
                continue;
            }
            if (o.get("state").getAsInt() == 2) {
                pay(order.order_no, CartState.strOf(o, "channel"));
                order.charge_at = order.order_at + 60;
            }
            if (o.has("ref")) {
                refs.put(o.get("ref").getAsString(), order);
            }
        }
    }

    public static BuyState of(Store store) {
        return store.area(BuyState.class, () -> new BuyState(store));
    }

    private CartState cart() {
        return CartState.of(store);
    }

    // ---- addresses ----

    public List<Address> addresses(String userId) {
        return addresses.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    public Address address(String userId, int id) {
        for (Address a : addresses(userId)) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** A new address; the first address of a user becomes the default. */
    public Address addAddress(String userId) {
        Address a = new Address();
        a.id = nextAddressId++;
        a.user_id = userId;
        a.is_default = addresses(userId).isEmpty() ? 1 : 0;
        addresses(userId).add(a);
        return a;
    }

    public void setDefault(String userId, int id) {
        for (Address a : addresses(userId)) {
            a.is_default = a.id == id ? 1 : 0;
        }
    }

    // ---- pricing ----

    /** The user's unused gift certificate with that id, or null. */
    public Coupon coupon(String userId, int id) {
        for (Coupon c : coupons.getOrDefault(userId, Collections.emptyList())) {
            if (c.id == id && c.used_by == null) {
                return c;
            }
        }
        return null;
    }

    /**
     * Prices the goods for the user: each at its selling price; a union's discount when all its
     * goods are among them (discount_type 1: discount_val percent of the union's total; otherwise
     * discount_val off); then the certificate couponId, taken off the dearest goods first.
     * groupPrice, when above -1, replaces the (single) goods' price (a group buy).
     */
    public Quote quote(String userId, List<String> goodsIds, int couponId, int groupPrice) {
        Quote q = new Quote();
        CartState cart = cart();
        Map<String, JsonObject> infos = new LinkedHashMap<>();
        for (String id : goodsIds) {
            JsonObject g = cart.goodsInfo(id, userId);
            if (g == null) {
                q.error = "课程不存在";
                return q;
            }
            infos.put(id, g);
            int price = groupPrice > -1 ? groupPrice : CartState.sellPrice(g);
            q.goods_original.put(id, price);
            q.goods_price.put(id, price);
            q.original_price += price;
        }
        for (JsonObject union : cart.unions) {
            List<String> members = cart.unionGoods(union);
            if (groupPrice > -1 || !goodsIds.containsAll(members) || CartState.longOf(union, "end_at") < CartState.now()) {
                continue;
            }
            int total = 0;
            for (String id : members) {
                total += q.goods_price.get(id);
            }
            int real = CartState.intOf(union, "discount_type") == 1
                    ? Math.round(total * CartState.intOf(union, "discount_val") / 100f)
                    : Math.max(0, total - CartState.intOf(union, "discount_val"));
            JsonObject item = new JsonObject();
            String unionId = union.get("union_id").getAsString();
            item.addProperty("union_id", unionId);
            item.addProperty("original_price", total);
            item.addProperty("real_price", real);
            JsonObject prices = new JsonObject();
            int left = real;
            for (int i = 0; i < members.size(); i++) {
                String id = members.get(i);
                int share = i == members.size() - 1 ? left : (total == 0 ? 0 : Math.round(q.goods_price.get(id) * (float) real / total));
                left -= share;
                q.goods_price.put(id, share);
                prices.addProperty(id, share);
                q.union_of.put(id, unionId);
            }
            item.add("goods_price", prices);
            q.unions.put(unionId, item);
        }
        if (couponId > 0) {
            Coupon coupon = coupon(userId, couponId);
            if (coupon == null) {
                q.error = "礼券不可用";
                return q;
            }
            int rest = coupon.amount;
            List<String> byPrice = new ArrayList<>(q.goods_price.keySet());
            byPrice.sort((a, b) -> q.goods_price.get(b) - q.goods_price.get(a));
            for (String id : byPrice) {
                int off = Math.min(rest, q.goods_price.get(id));
                if (off > 0) {
                    q.goods_price.put(id, q.goods_price.get(id) - off);
                    q.goods_coupon.put(id, off);
                    q.coupon_price += off;
                    rest -= off;
                }
            }
            q.coupon_id = couponId;
        }
        for (int price : q.goods_price.values()) {
            q.cart_price += price;
        }
        return q;
    }

    // ---- orders ----

    /** A new order number: ten digits of the order time, then six more. */
    private String orderNo(long orderAt) {
        String no;
        do {
            no = orderAt + String.format("%06d", random.nextInt(1000000));
        } while (order(no) != null);
        return no;
    }

    /** The order or the order owning the sub-order with that number, or null. */
    public Order order(String orderNo) {
        for (Order o : orders) {
            if (o.order_no.equals(orderNo)) {
                return o;
            }
            for (Sub s : o.subs) {
                if (s.order_no.equals(orderNo)) {
                    return o;
                }
            }
        }
        return null;
    }

    public Sub sub(String orderNo) {
        for (Order o : orders) {
            for (Sub s : o.subs) {
                if (s.order_no.equals(orderNo)) {
                    return s;
                }
            }
        }
        return null;
    }

    /** An unpaid order past its payment window becomes timed out. */
    public void expire(Order o) {
        if (o.state == 1 && CartState.now() - o.order_at > PAY_MINUTES * 60) {
            o.state = 3;
            for (Sub s : o.subs) {
                s.state = 3;
            }
            release(o);
        }
    }

    /** The user's orders, newest first (timeouts applied). */
    public List<Order> orders(String userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.user_id.equals(userId)) {
                expire(o);
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(b.order_at, a.order_at));
        return list;
    }

    /**
     * The state the user has the goods in: 2 paid (or redeemed), 1 ordered and unpaid, 0 neither.
     */
    public int goodsState(String userId, String goodsId) {
        int state = 0;
        for (Order o : orders(userId)) {
            for (Sub s : o.subs) {
                if (s.goods_id.equals(goodsId)) {
                    if (s.state == 2) {
                        return 2;
                    }
                    if (s.state == 1) {
                        state = 1;
                    }
                }
            }
        }
        return state;
    }

    /**
     * Makes an unpaid order of the goods (one sub-order each), priced with quote; null when a goods
     * is unknown. groupId above 0 makes it a group-buy order of that group.
     */
    public Order newOrder(String userId, List<String> goodsIds, int couponId, int addressId, int fromSource, int groupId, long orderAt) {
        Group group = groupId > 0 ? groups.get(groupId) : null;
        int groupPrice = group != null ? groupPrice(group) : -1;
        Quote q = quote(userId, goodsIds, couponId, groupPrice);
        if (q.error != null) {
            return null;
        }
        Order o = new Order();
        o.order_no = orderNo(orderAt);
        o.user_id = userId;
        o.state = 1;
        o.order_at = orderAt;
        o.from_source = fromSource;
        o.coupon_id = q.coupon_id;
        o.coupon_price = q.coupon_price;
        o.total_price = q.original_price;
        o.real_price = q.cart_price;
        o.address_id = addressId;
        Address a = address(userId, addressId);
        if (a != null) {
            o.address = Backend.GSON.fromJson(Backend.GSON.toJson(a), Address.class);
        }
        if (!q.unions.isEmpty()) {
            o.union_id = q.unions.keySet().iterator().next();
        }
        o.group_id = group != null ? group.group_id : 0;
        int i = 1;
        for (String id : goodsIds) {
            Sub s = new Sub();
            s.order_no = o.order_no + String.format("%02d", i++);
            s.goods_id = id;
            s.goods_type = cart().goodsType(id);
            s.state = 1;
            s.total_price = q.goods_original.get(id);
            s.real_price = q.goods_price.get(id);
            s.coupon_price = q.goods_coupon.getOrDefault(id, 0);
            s.coupon_id = s.coupon_price > 0 ? q.coupon_id : 0;
            if (group != null) {
                s.activity_type = 1;
                s.activity_id = group.group_id;
            } else if (q.union_of.containsKey(id)) {
                s.activity_type = 2;
                s.activity_id = Integer.parseInt(q.union_of.get(id));
            }
            o.subs.add(s);
        }
        if (q.coupon_id > 0) {
            coupon(userId, q.coupon_id).used_by = o.order_no;
        }
        if (group != null) {
            JsonObject member = new JsonObject();
            member.addProperty("user_id", Integer.parseInt(userId));
            member.addProperty("is_leader", group.members.isEmpty() ? 1 : 0);
            member.addProperty("state", 1);
            member.addProperty("avatar", "");
            member.addProperty("order_no", o.order_no);
            group.members.add(member);
        }
        orders.add(o);
        return o;
    }

    /** Gives back what an order held (certificate, group place) when it ends unpaid. */
    private void release(Order o) {
        for (List<Coupon> list : coupons.values()) {
            for (Coupon c : list) {
                if (o.order_no.equals(c.used_by)) {
                    c.used_by = null;
                }
            }
        }
        Group g = groups.get(o.group_id);
        if (g != null) {
            g.members.removeIf(m -> o.order_no.equals(CartState.strOf(m, "order_no")));
        }
    }

    /** Cancels an unpaid order; false when it isn't unpaid. */
    public boolean cancel(Order o) {
        expire(o);
        if (o.state != 1) {
            return false;
        }
        o.state = 6;
        for (Sub s : o.subs) {
            s.state = 6;
        }
        release(o);
        return true;
    }

    /**
     * Marks the order paid (through channel): its goods are bought, the user is enrolled in
     * their subclasses, a face-to-face class counts the seat, a group counts the member. Tests
     * call this to stand for a payment, which the Ping++ stand-in never makes.
     */
    public Order pay(String orderNo, String channel) {
        Order o = order(orderNo);
        if (o == null || o.state != 1) {
            return o;
        }
        o.state = 2;
        o.channel = channel;
        o.charge_at = CartState.now();
        o.payment_no = "ch_" + o.order_no;
        CourseState catalog = CourseState.of(store);
        Set<Integer> enrolled = catalog.enrolled.computeIfAbsent(o.user_id, k -> new LinkedHashSet<>());
        for (Sub s : o.subs) {
            s.state = 2;
            CourseState.LiveClass live = catalog.classByGoodsId(s.goods_id);
            if (live != null) {
                for (CourseState.SubClass sc : live.subclasses) {
                    enrolled.add(sc.subclass_id);
                }
            }
            CourseState.OfflineClass offline = catalog.offlineByGoodsId(s.goods_id);
            if (offline != null) {
                offline.ordered++;
                for (CourseState.SubClass sc : offline.subs) {
                    enrolled.add(sc.subclass_id);
                }
            }
        }
        Group g = groups.get(o.group_id);
        if (g != null) {
            int paid = 0;
            for (JsonObject m : g.members) {
                if (o.order_no.equals(CartState.strOf(m, "order_no"))) {
                    m.addProperty("state", 2);
                }
                if (CartState.intOf(m, "state") == 2) {
                    paid++;
                }
            }
            if (paid >= g.group_num) {
                g.state = 2;
            }
        }
        return o;
    }

    // ---- groups ----

    /** The group price: the class's group price when it has one, else 80% of its price. */
    public int groupPrice(Group g) {
        CourseState.LiveClass live = CourseState.of(store).classByGoodsId(g.goods_id);
        if (live != null && live.group_price > 0) {
            return live.group_price;
        }
        JsonObject info = cart().goodsInfo(g.goods_id, null);
        return info == null ? 0 : Math.round(CartState.sellPrice(info) * 0.8f);
    }

    /** A new group of the goods (the buyer becomes its leader when the order is made). */
    public Group openGroup(String goodsId) {
        Group g = new Group();
        g.group_id = nextGroupId++;
        g.goods_id = goodsId;
        CourseState.LiveClass live = CourseState.of(store).classByGoodsId(goodsId);
        g.group_num = live != null && live.group_num > 0 ? live.group_num : 3;
        g.duration = 86400;
        g.create_at = CartState.now();
        g.end_at = g.create_at + g.duration;
        g.state = 1;
        g.can_refund = 1;
        groups.put(g.group_id, g);
        return g;
    }

    // ---- refunds ----

    /**
     * Why the sub-order can't be refunded, or null: it must be paid, its class not yet begun and
     * refundable, and a group it belongs to no longer in progress.
     */
    public String refundRefusal(Sub s) {
        if (s.state != 2) {
            return "订单未支付或已退款";
        }
        JsonObject g = cart().goodsInfo(s.goods_id, null);
        if (g == null || CartState.intOf(g, "can_refund") != 1 || CartState.longOf(g, "begin_at") <= CartState.now()) {
            return "课程已开课或不支持退款";
        }
        Group group = groups.get(s.activity_type == 1 ? s.activity_id : -1);
        if (group != null && group.state == 1) {
            return "拼团进行中，暂不能退款";
        }
        return null;
    }

    /** 1 when the goods sends teaching materials (which go back before a refund). */
    public int haveMaterials(String goodsId) {
        JsonObject g = cart().goodsInfo(goodsId, null);
        return g != null && CartState.array(g, "material").size() > 0 ? 1 : 0;
    }

    /** Refunds the sub-order in full; the order is refunded when all its sub-orders are. */
    public void refund(Order o, Sub s) {
        s.state = 4;
        s.refund_state = 2;
        s.refund_money = s.real_price;
        s.refund_at = CartState.now();
        CourseState catalog = CourseState.of(store);
        CourseState.LiveClass live = catalog.classByGoodsId(s.goods_id);
        Set<Integer> enrolled = catalog.enrolled.get(o.user_id);
        if (live != null && enrolled != null) {
            for (CourseState.SubClass sc : live.subclasses) {
                enrolled.remove(sc.subclass_id);
            }
        }
        CourseState.OfflineClass offline = catalog.offlineByGoodsId(s.goods_id);
        if (offline != null && offline.ordered > 0) {
            offline.ordered--;
        }
        if (offline != null && enrolled != null) {
            for (CourseState.SubClass sc : offline.subs) {
                enrolled.remove(sc.subclass_id);
            }
        }
        boolean all = true;
        for (Sub other : o.subs) {
            all &= other.state == 4;
        }
        if (all) {
            o.state = 4;
        }
    }
}
