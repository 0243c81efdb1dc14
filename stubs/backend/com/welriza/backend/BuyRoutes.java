/*
 * Backend stand-in routes of the buy area: the cart (list, delete, prices;
 * add and count are DiscoverRoutes'), the union (联报) offer, the face-to-face sign-up form, the
 * delivery addresses and the area lists of the address picker, order creation (cart orders on the
 * api host, face-to-face orders on lapi), the charge (never paid: an order of price 0 is paid at
 * once, answer 1000), order queries, the paged order list, cancel, refund (amount, express number,
 * refund), group-buy info (live and face-to-face) and the redeem codes.
 * State: CartState (carts, unions) and BuyState (addresses, forms, orders, groups, gift
 * certificates, redeem codes), seeded from /seed-buy.json; the goods are the discover catalog's.
 *
 * Envelopes: base.BaseResponse {"code","msg","result"} on the api host, base.BaseResponse2
 * {"code","message"} for the lapi answers (cart list and POST price, form cache, face-to-face
 * order, order detail and list, face-to-face group info). Without a session the answer is
 * {"code":0,"msg":"NotLogin","result":-1} (or {"code":0,"message":"NotLogin"}), the app's
 * expired-login answer. Codes the app handles: cart price -1 (goods gone, the tab reloads); order
 * creation 20200 (goods bought already), 20201 (unpaid order of the goods exists), 20202 (goods
 * ended); face-to-face order 81012 (unpaid order exists); charge 1000 (nothing to pay); refund
 * 20100 (not refundable); redeem "no this coupon", "coupon had been used", and code 0 with an
 * empty msg for a class redeemed already.
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

/**
 * Maps each route to one static handler, and each handler follows the same path: those that need a
 * user get it from AccountRoutes.currentUser and answer the NotLogin envelope of their host when
 * there is none, then read and change BuyState, CartState or CourseState taken from the request's
 * store, and build the answer on Backend.ok or ok2. Backend's dispatch holds the store lock around
 * the handler, so each check-then-change runs with no other request in between. Both order routes
 * first pass orderRefusal, then create the order with BuyState.newOrder, pay it at once when its
 * real price is 0, and take its goods out of the cart. The charge and order-query routes call
 * expire before they read an order's state. A refund of goods with materials is refused until
 * saveExpressNo has stored an express number on the sub-order. useCoupon enrolls the user in
 * CourseState, marks the code used and adds the history rows that couponHistory lists.
 */
public class BuyRoutes {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    public static void register(Backend b) {
        // cart
        b.route("GET v1/cart/get", BuyRoutes::cartGet);
        b.route("GET v1/Cart/Get", BuyRoutes::cartGet);
        b.route("POST v1/Cart/Add", BuyRoutes::cartAddForm);
        b.route("POST v1/Cart/Del", BuyRoutes::cartDelete);
        b.route("GET v1/Cart/calCartPrice", BuyRoutes::cartPrice);
        b.route("POST v1/cart/calCartPrice", BuyRoutes::cartPrice2);
        b.route("GET v1/Cart/getSwitch", BuyRoutes::cartSwitch);
        b.route("GET v1/Live/getUnion", BuyRoutes::getUnion);
        // face-to-face sign-up form
        b.route("POST v1/charge/cacheOfflineOrder", BuyRoutes::cacheForm);
        b.route("GET v1/charge/getCacheOfflineOrder", BuyRoutes::getForm);
        // addresses
        b.route("GET v1/Address/get", BuyRoutes::addressList);
        b.route("POST v1/Address/create", BuyRoutes::addressCreate);
        b.route("POST v1/Address/update", BuyRoutes::addressUpdate);
        b.route("POST v1/Address/delete", BuyRoutes::addressDelete);
        b.route("POST v1/Address/setDefault", BuyRoutes::addressDefault);
        b.route("POST v1/Address/getOrderAddress", BuyRoutes::orderAddress);
        b.route("GET json/schools/{prov}/cities", BuyRoutes::cities);
        b.route("GET json/schools/{prov}/{city}/districts", BuyRoutes::districts);
        // orders and payment
        b.route("POST v1/Charge/CreateShoppingCartOrder", BuyRoutes::createCartOrder);
        b.route("POST v1/charge/create", BuyRoutes::createOfflineOrder);
        b.route("POST v1/Charge/charge", BuyRoutes::charge);
        b.route("GET v1/Charge/queryOrder", BuyRoutes::queryOrder);
        b.route("GET v1/charge/queryOrderNew", BuyRoutes::orderDetail);
        b.route("GET v1/Charge/queryOrderNew", BuyRoutes::queryOrder);
        b.route("GET v1/charge/pagedOrders", BuyRoutes::pagedOrders);
        b.route("POST v1/Charge/cancel", BuyRoutes::cancel);
        b.route("GET v1/Charge/getRefundAmount", BuyRoutes::refundAmount);
        b.route("POST v1/Charge/saveExpressNo", BuyRoutes::saveExpressNo);
        b.route("POST v1/Charge/refund", BuyRoutes::refund);
        // group buys
        b.route("POST v1/Live/getGroupInfoByGroupId", BuyRoutes::liveGroup);
        b.route("GET v1/marketing/getGroupInfoByGroupId", BuyRoutes::offlineGroup);
        // redeem codes
        b.route("GET v1/Coupon/getCouponForItems", BuyRoutes::couponItems);
        b.route("POST v1/Coupon/useCoupon", BuyRoutes::useCoupon);
        b.route("GET v1/Coupon/getUserCoupons", BuyRoutes::couponHistory);
    }

    // ---- helpers ----

    private static BuyState buy(Request req) {
        return BuyState.of(req.store());
    }

    private static CartState cart(Request req) {
        return CartState.of(req.store());
    }

    private static Store.User user(Request req) {
        return AccountRoutes.currentUser(req);
    }

    private static MockResponse notLogin() {
        JsonObject o = Backend.error("NotLogin");
        o.addProperty("result", -1);
        return Backend.json(o);
    }

    private static MockResponse notLogin2() {
        return Backend.json(Backend.error2("NotLogin"));
    }

    private static MockResponse fail(int code, String msg) {
        JsonObject o = Backend.error(msg);
        o.addProperty("code", code);
        return Backend.json(o);
    }

    private static MockResponse fail2(int code, String message) {
        JsonObject o = Backend.error2(message);
        o.addProperty("code", code);
        return Backend.json(o);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Ids from a JSON array text ("[9101,\"9102\"]" or [{"goods_id":..}]) or a comma list. */
    static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (empty(text)) {
            return ids;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonArray()) {
                for (JsonElement id : e.getAsJsonArray()) {
                    ids.add(id.isJsonObject() ? id.getAsJsonObject().get("goods_id").getAsString() : id.getAsString());
                }
                return ids;
            }
        } catch (RuntimeException ignored) {
            // not JSON: a comma list
        }
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static JsonObject jsonBody(Request req) {
        JsonElement json = req.json();
        if (json == null) {
            try {
                json = JsonParser.parseString(req.body());
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    // ---- cart ----

    /** The union offer in the GetUnionResponse.Data shape, with class_list for the user. */
    private static JsonObject unionData(Request req, JsonObject union, String userId) {
        JsonObject d = union.deepCopy();
        d.remove("goods_ids");
        JsonArray classes = new JsonArray();
        int total = 0;
        for (String id : cart(req).unionGoods(union)) {
            JsonObject g = cart(req).goodsInfo(id, userId);
            if (g == null) {
                continue;
            }
            g.addProperty("order_state", userId == null ? 0 : buy(req).goodsState(userId, id));
            total += CartState.sellPrice(g);
            classes.add(g);
        }
        d.add("class_list", classes);
        d.addProperty("total_price", total);
        int real = CartState.intOf(union, "discount_type") == 1
                ? Math.round(total * CartState.intOf(union, "discount_val") / 100f)
                : Math.max(0, total - CartState.intOf(union, "discount_val"));
        d.addProperty("real_price", real);
        return d;
    }

    /** GET v1/cart/get (goods_type 2 live, 5 face-to-face; absent: all): the user's cart. */
    static MockResponse cartGet(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin2();
        }
        int type = req.intField("goods_type", 0);
        CartState cart = cart(req);
        JsonArray goods = new JsonArray();
        Set<Integer> materialIds = new LinkedHashSet<>();
        Set<String> unionIds = new LinkedHashSet<>();
        for (CartState.Entry e : cart.cart(user.user_id)) {
            JsonObject g = cart.goodsInfo(e.goods_id, user.user_id);
            if (g == null || (type != 0 && CartState.intOf(g, "goods_type") != type)) {
                continue;
            }
            g.addProperty("in_cart_at", e.in_cart_at);
            g.addProperty("update_cart_at", e.in_cart_at);
            g.addProperty("order_state", buy(req).goodsState(user.user_id, e.goods_id));
            for (JsonElement m : CartState.array(g, "material")) {
                for (String key : m.getAsJsonObject().keySet()) {
                    materialIds.add(Integer.parseInt(key));
                }
            }
            if (!"0".equals(CartState.strOf(g, "union_id"))) {
                unionIds.add(CartState.strOf(g, "union_id"));
            }
            goods.add(g);
        }
        JsonArray materials = new JsonArray();
        for (int id : materialIds) {
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("name", cart.materials.getOrDefault(id, "教辅资料"));
            materials.add(m);
        }
        JsonArray unions = new JsonArray();
        for (String id : unionIds) {
            JsonObject u = cart.union(id);
            if (u != null) {
                unions.add(unionData(req, u, user.user_id));
            }
        }
        JsonObject data = new JsonObject();
        data.add("goods_info", goods);
        data.add("material_info", materials);
        data.add("teachers_info", new JsonArray());
        data.add("goods_union", unions);
        JsonObject answer = Backend.ok2();
        answer.add("data", data);
        return Backend.json(answer);
    }

    /** POST v1/Cart/Add (form goodsIds, ...): puts goods into the cart. */
    static MockResponse cartAddForm(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        List<String> ids = ids(req.form("goodsIds"));
        if (ids.isEmpty()) {
            return Backend.json(Backend.error("请选择课程"));
        }
        CartState cart = cart(req);
        for (String id : ids) {
            if (!cart.exists(id)) {
                return Backend.json(Backend.error("课程不存在"));
            }
        }
        for (String id : ids) {
            cart.add(user.user_id, id, cart.goodsType(id));
        }
        return Backend.json(Backend.ok());
    }

    /** POST v1/Cart/Del (form goodsIds: JSON array): removes goods from the cart. */
    static MockResponse cartDelete(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        List<String> ids = ids(req.form("goodsIds"));
        if (ids.isEmpty()) {
            return Backend.json(Backend.error("请选择要删除的课程"));
        }
        cart(req).remove(user.user_id, ids);
        return Backend.json(Backend.ok());
    }

    private static JsonObject unionMap(BuyState.Quote q) {
        JsonObject map = new JsonObject();
        for (Map.Entry<String, JsonObject> e : q.unions.entrySet()) {
            map.add(e.getKey(), e.getValue());
        }
        return map;
    }

    /** GET v1/Cart/calCartPrice (goods_info: [{goods_id, goods_type}]): the price of the goods. */
    static MockResponse cartPrice(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        List<String> ids = ids(req.field("goods_info"));
        BuyState.Quote q = buy(req).quote(user.user_id, ids, 0, -1);
        if (q.error != null) {
            return Backend.json(Backend.error(q.error));
        }
        JsonObject answer = Backend.ok();
        answer.add("union_map", unionMap(q));
        answer.addProperty("original_price", q.original_price);
        answer.addProperty("cart_price", q.cart_price);
        return Backend.json(answer);
    }

    /**
     * POST v1/cart/calCartPrice (JSON CalCartPriceParams: goods_items, coupon_id, compute): the
     * price with union discounts and the certificate, per goods. -1 when a goods is gone or ended.
     */
    static MockResponse cartPrice2(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin2();
        }
        JsonObject body = jsonBody(req);
        List<String> ids = new ArrayList<>();
        for (JsonElement item : CartState.array(body, "goods_items")) {
            ids.add(item.getAsJsonObject().get("goods_id").getAsString());
        }
        if (ids.isEmpty()) {
            return fail2(0, "请选择课程");
        }
        for (String id : ids) {
            JsonObject g = cart(req).goodsInfo(id, user.user_id);
            if (g == null || CartState.intOf(g, "is_invalid") == 1) {
                return fail2(-1, "课程已失效，请重新选择");
            }
        }
        int couponId = CartState.intOf(body, "coupon_id");
        int groupPrice = -1;
        int groupId = -1;
        for (JsonElement item : CartState.array(body, "goods_items")) {
            JsonObject i = item.getAsJsonObject();
            if (CartState.intOf(i, "activity_type") == 1) {
                groupId = CartState.intOf(i, "activity_id");
                BuyState.Group g = buy(req).groups.get(groupId);
                groupPrice = g != null ? buy(req).groupPrice(g) : -1;
            }
        }
        BuyState.Quote q = buy(req).quote(user.user_id, ids, couponId, groupPrice);
        if (q.error != null) {
            return fail2(0, q.error);
        }
        JsonArray discounts = new JsonArray();
        for (String id : ids) {
            JsonObject d = new JsonObject();
            d.addProperty("goods_id", Long.parseLong(id));
            d.addProperty("product_type", cart(req).goodsType(id));
            d.addProperty("original_price", q.goods_original.get(id));
            d.addProperty("real_price", q.goods_price.get(id));
            d.addProperty("coupon_id", q.goods_coupon.containsKey(id) ? q.coupon_id : 0);
            d.addProperty("activity_id", q.union_of.containsKey(id) ? Integer.parseInt(q.union_of.get(id)) : Math.max(groupId, 0));
            d.addProperty("activity_type", q.union_of.containsKey(id) ? 2 : (groupId > 0 ? 1 : 0));
            discounts.add(d);
        }
        JsonObject data = new JsonObject();
        data.add("goods_discounts", discounts);
        data.add("union_map", unionMap(q));
        JsonArray unionList = new JsonArray();
        for (JsonObject u : q.unions.values()) {
            unionList.add(u);
        }
        data.add("union_list", unionList);
        data.addProperty("original_price", q.original_price);
        data.addProperty("cart_price", q.cart_price);
        data.addProperty("coupon_id", q.coupon_id);
        JsonObject answer = Backend.ok2();
        answer.add("data", data);
        return Backend.json(answer);
    }

    /** GET v1/Cart/getSwitch: the cart's switches as seeded (cart_switch, cart_switch_union; 1 on). */
    static MockResponse cartSwitch(Request req) {
        JsonObject answer = Backend.ok();
        for (Map.Entry<String, JsonElement> e : cart(req).seed.getAsJsonObject("switches").entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        return Backend.json(answer);
    }

    /**
     * GET v1/Live/getUnion (goods_id, history, order_no): the union offer of the goods with its
     * classes and the user's order state of each; with history 1 the union of the order.
     */
    static MockResponse getUnion(Request req) {
        Store.User user = user(req);
        String userId = user == null ? null : user.user_id;
        JsonObject union = null;
        String orderNo = req.field("order_no");
        if (req.intField("history", 0) == 1 && !empty(orderNo) && userId != null) {
            BuyState.Order o = buy(req).order(orderNo);
            if (o != null && o.user_id.equals(userId) && o.union_id != null) {
                union = cart(req).union(o.union_id);
            }
        }
        if (union == null) {
            union = cart(req).unionOfGoods(req.field("goods_id"));
        }
        if (union == null) {
            return Backend.json(Backend.error("该课程暂无联报优惠"));
        }
        JsonObject answer = Backend.ok();
        answer.add("data", unionData(req, union, userId));
        return Backend.json(answer);
    }

    // ---- face-to-face sign-up form ----

    /** POST v1/charge/cacheOfflineOrder (JSON DataBean): keeps the form of the class for the user. */
    static MockResponse cacheForm(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin2();
        }
        JsonObject form = jsonBody(req);
        if (empty(CartState.strOf(form, "student_name"))) {
            return fail2(0, "请填写学生姓名");
        }
        String phone = CartState.strOf(form, "phone");
        if (empty(phone) || !MOBILE.matcher(phone).matches()) {
            return fail2(0, "请填写正确的手机号");
        }
        if (CartState.intOf(form, "grade") <= 0) {
            return fail2(0, "请选择年级");
        }
        buy(req).forms.computeIfAbsent(user.user_id, k -> new java.util.HashMap<>())
                .put(CartState.intOf(form, "class_id"), form);
        return Backend.json(Backend.ok2());
    }

    /** GET v1/charge/getCacheOfflineOrder (class_id): the kept form (data null when none). */
    static MockResponse getForm(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin2();
        }
        Map<Integer, JsonObject> forms = buy(req).forms.get(user.user_id);
        JsonObject form = null;
        if (forms != null) {
            form = forms.get(req.intField("class_id", 0));
            if (form == null && empty(req.field("class_id")) && !forms.isEmpty()) {
                form = forms.values().iterator().next();
            }
        }
        JsonObject answer = Backend.ok2();
        if (form != null) {
            answer.add("data", form);
        }
        return Backend.json(answer);
    }

    // ---- addresses ----

    static MockResponse addressList(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        JsonObject data = new JsonObject();
        data.add("addresses", Backend.GSON.toJsonTree(buy(req).addresses(user.user_id)));
        JsonObject answer = Backend.ok();
        answer.add("data", data);
        return Backend.json(answer);
    }

    /** Why the address form can't be saved, or null. */
    private static String addressRefusal(Request req) {
        if (empty(req.form("name"))) {
            return "请填写收件人姓名";
        }
        if (empty(req.form("mobile")) || !MOBILE.matcher(req.form("mobile").trim()).matches()) {
            return "请填写正确的手机号";
        }
        if (empty(req.form("province")) || empty(req.form("city")) || empty(req.form("district"))) {
            return "请选择省市地址";
        }
        if (empty(req.form("address"))) {
            return "请填写详细地址";
        }
        return null;
    }

    private static void fill(Request req, BuyState.Address a) {
        a.name = req.form("name").trim();
        a.mobile = req.form("mobile").trim();
        a.province = req.form("province");
        a.city = req.form("city");
        a.district = req.form("district");
        a.address = req.form("address").trim();
    }

    static MockResponse addressCreate(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        String refusal = addressRefusal(req);
        if (refusal != null) {
            return Backend.json(Backend.error(refusal));
        }
        if (buy(req).addresses(user.user_id).size() >= BuyState.MAX_ADDRESSES) {
            return Backend.json(Backend.error("收货地址数量已达到上限"));
        }
        fill(req, buy(req).addAddress(user.user_id));
        return Backend.json(Backend.ok());
    }

    static MockResponse addressUpdate(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        BuyState.Address a = buy(req).address(user.user_id, req.intField("id", -1));
        if (a == null) {
            return Backend.json(Backend.error("地址不存在"));
        }
        String refusal = addressRefusal(req);
        if (refusal != null) {
            return Backend.json(Backend.error(refusal));
        }
        fill(req, a);
        return Backend.json(Backend.ok());
    }

    static MockResponse addressDelete(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        BuyState.Address a = buy(req).address(user.user_id, req.intField("id", -1));
        if (a == null) {
            return Backend.json(Backend.error("地址不存在"));
        }
        List<BuyState.Address> list = buy(req).addresses(user.user_id);
        list.remove(a);
        if (a.is_default == 1 && !list.isEmpty()) {
            list.get(0).is_default = 1;
        }
        return Backend.json(Backend.ok());
    }

    static MockResponse addressDefault(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int id = req.intField("id", -1);
        if (buy(req).address(user.user_id, id) == null) {
            return Backend.json(Backend.error("地址不存在"));
        }
        buy(req).setDefault(user.user_id, id);
        return Backend.json(Backend.ok());
    }

    /** POST v1/Address/getOrderAddress (order_no): the address the order ships to. */
    static MockResponse orderAddress(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        BuyState.Order o = buy(req).order(req.form("order_no"));
        if (o == null || !o.user_id.equals(user.user_id) || o.address == null) {
            return Backend.json(Backend.error("订单没有收货地址"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("receiver", o.address.name);
        info.addProperty("mobile", o.address.mobile);
        info.addProperty("province", o.address.province);
        info.addProperty("city", o.address.city);
        info.addProperty("district", o.address.district);
        info.addProperty("address", o.address.address);
        JsonObject answer = Backend.ok();
        answer.add("address_info", info);
        return Backend.json(answer);
    }

    private static JsonArray names(Iterable<String> names) {
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            list.add(o);
        }
        return list;
    }

    /** GET json/schools/{prov}/cities: the cities of a province ([] when unknown). */
    static MockResponse cities(Request req) {
        Map<String, List<String>> cities = buy(req).areas.get(req.param("prov"));
        return Backend.json(names(cities == null ? new ArrayList<>() : cities.keySet()));
    }

    /** GET json/schools/{prov}/{city}/districts: the districts of a city ([] when unknown). */
    static MockResponse districts(Request req) {
        Map<String, List<String>> cities = buy(req).areas.get(req.param("prov"));
        List<String> districts = cities == null ? null : cities.get(req.param("city"));
        return Backend.json(names(districts == null ? new ArrayList<>() : districts));
    }

    // ---- orders ----

    /** Why the user can't order these goods: {code, msg}, or null. */
    private static Object[] orderRefusal(Request req, String userId, List<String> ids) {
        if (ids.isEmpty()) {
            return new Object[]{0, "请选择课程"};
        }
        for (String id : ids) {
            JsonObject g = cart(req).goodsInfo(id, userId);
            if (g == null || CartState.intOf(g, "is_invalid") == 1 || CartState.intOf(g, "online") != 1) {
                return new Object[]{20202, "当前列表存在下线课程！"};
            }
            int state = buy(req).goodsState(userId, id);
            if (state == 2) {
                return new Object[]{20200, "您已购买过该课程"};
            }
            if (state == 1) {
                return new Object[]{20201, "当前列表存在支付课程订单！"};
            }
        }
        return null;
    }

    /**
     * POST v1/Charge/CreateShoppingCartOrder (products_info: [{goods_id, extra: {activity_type,
     * activity_id, address_id}}], from_source, coupon_id): an unpaid order of the goods, priced
     * by the server (paid at once when free); the goods leave the cart.
     */
    static MockResponse createCartOrder(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        List<String> ids = new ArrayList<>();
        int addressId = 0;
        int groupId = -1;
        try {
            for (JsonElement e : JsonParser.parseString(req.form("products_info")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                ids.add(item.get("goods_id").getAsString());
                JsonObject extra = item.has("extra") ? item.getAsJsonObject("extra") : new JsonObject();
                addressId = Math.max(addressId, CartState.intOf(extra, "address_id"));
                if (CartState.intOf(extra, "activity_type") == 1) {
                    groupId = CartState.intOf(extra, "activity_id");
                }
            }
        } catch (RuntimeException e) {
            return Backend.json(Backend.error("订单信息有误"));
        }
        Object[] refusal = orderRefusal(req, user.user_id, ids);
        if (refusal != null) {
            return fail((Integer) refusal[0], (String) refusal[1]);
        }
        BuyState buy = buy(req);
        for (String id : ids) {
            JsonObject g = cart(req).goodsInfo(id, user.user_id);
            if (CartState.intOf(g, "need_address") == 1 && buy.address(user.user_id, addressId) == null) {
                return Backend.json(Backend.error("请填写邮寄地址"));
            }
        }
        int couponId = req.intField("coupon_id", 0);
        if (couponId > 0 && buy.coupon(user.user_id, couponId) == null) {
            return Backend.json(Backend.error("礼券不可用"));
        }
        if (groupId != -1) {
            BuyState.Group group = buy.groups.get(groupId);
            if (group == null) {
                group = buy.openGroup(ids.get(0));
            } else if (group.state != 1 || group.members.size() >= group.group_num || group.end_at < CartState.now()) {
                return Backend.json(Backend.error("拼团已结束或已满员"));
            }
            groupId = group.group_id;
        }
        BuyState.Order o = buy.newOrder(user.user_id, ids, couponId, addressId, req.intField("from_source", 0), groupId, CartState.now());
        if (o == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        if (o.real_price == 0) {
            buy.pay(o.order_no, "free");
        }
        cart(req).remove(user.user_id, ids);
        JsonObject answer = Backend.ok();
        answer.addProperty("order_no", o.order_no);
        return Backend.json(answer);
    }

    /**
     * POST v1/charge/create (JSON {goods_items: [sign-up form + class_id, goods_id, goods_type,
     * activity_id, activity_type], coupon_id}): an unpaid face-to-face order (paid at once when
     * free); 81012 when an unpaid order of the class exists.
     */
    static MockResponse createOfflineOrder(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin2();
        }
        JsonObject body = jsonBody(req);
        List<String> ids = new ArrayList<>();
        List<JsonObject> forms = new ArrayList<>();
        for (JsonElement e : CartState.array(body, "goods_items")) {
            JsonObject item = e.getAsJsonObject();
            ids.add(item.get("goods_id").getAsString());
            forms.add(item);
            if (empty(CartState.strOf(item, "student_name")) || empty(CartState.strOf(item, "phone"))) {
                return fail2(0, "请先填写报名信息");
            }
        }
        Object[] refusal = orderRefusal(req, user.user_id, ids);
        if (refusal != null) {
            int code = (Integer) refusal[0];
            return fail2(code == 20201 ? 81012 : code, (String) refusal[1]);
        }
        for (String id : ids) {
            JsonObject g = cart(req).goodsInfo(id, user.user_id);
            if (CartState.intOf(g, "quota") <= CartState.intOf(g, "ordered")) {
                return fail2(0, "课程已报满");
            }
        }
        int couponId = CartState.intOf(body, "coupon_id");
        if (couponId > 0 && buy(req).coupon(user.user_id, couponId) == null) {
            return fail2(0, "礼券不可用");
        }
        BuyState.Order o = buy(req).newOrder(user.user_id, ids, couponId, 0, 0, -1, CartState.now());
        if (o == null) {
            return fail2(0, "课程不存在");
        }
        for (int i = 0; i < o.subs.size(); i++) {
            o.subs.get(i).form = forms.get(i);
        }
        if (o.real_price == 0) {
            buy(req).pay(o.order_no, "free");
        }
        cart(req).remove(user.user_id, ids);
        JsonObject data = new JsonObject();
        data.addProperty("order_no", o.order_no);
        JsonObject answer = Backend.ok2();
        answer.add("data", data);
        return Backend.json(answer);
    }

    /**
     * POST v1/Charge/charge (channel, order_no, quark): a Ping++ charge object for the unpaid order
     * (never paid by the stand-in); an order of price 0 is paid here, or was paid free at its creation,
     * and answers 1000.
     */
    static MockResponse charge(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        String channel = req.form("channel");
        BuyState.Order o = buy(req).order(req.form("order_no"));
        if (o == null || !o.user_id.equals(user.user_id) || !o.order_no.equals(req.form("order_no"))) {
            return Backend.json(Backend.error("订单不存在"));
        }
        buy(req).expire(o);
        if (o.real_price == 0 && o.state == 2 && "free".equals(o.channel)) {
            return fail(1000, "无需支付");
        }
        if (o.state != 1) {
            return Backend.json(Backend.error(o.state == 2 ? "订单已支付" : "订单已失效"));
        }
        if (o.real_price == 0) {
            buy(req).pay(o.order_no, "free");
            return fail(1000, "无需支付");
        }
        if (!"alipay".equals(channel) && !"wx".equals(channel) && !"alipay_qr".equals(channel) && !"wx_pub_qr".equals(channel)) {
            return Backend.json(Backend.error("不支持的支付方式"));
        }
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + o.order_no);
        charge.addProperty("object", "charge");
        charge.addProperty("created", CartState.now());
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("app", "app_welriza");
        charge.addProperty("channel", channel);
        charge.addProperty("order_no", o.order_no);
        charge.addProperty("amount", o.real_price * 100);
        charge.addProperty("currency", "cny");
        charge.addProperty("subject", "课程订单");
        charge.addProperty("body", "课程订单 " + o.order_no);
        JsonObject credential = new JsonObject();
        credential.addProperty("object", "credential");
        if ("alipay_qr".equals(channel)) {
            credential.addProperty("alipay_qr", "https://qr.pay.example/alipay/" + o.order_no);
        } else if ("wx_pub_qr".equals(channel)) {
            credential.addProperty("wx_pub_qr", "weixin://wxpay/bizpayurl?pr=" + o.order_no);
        } else {
            JsonObject c = new JsonObject();
            c.addProperty("orderInfo", "order_no=" + o.order_no);
            credential.add(channel, c);
        }
        charge.add("credential", credential);
        JsonObject answer = Backend.ok();
        answer.add("chargeData", charge);
        return Backend.json(answer);
    }

    /** The order (or one sub-order) in the shape of the legacy beans Order and Order2. */
    private static JsonObject legacyOrder(Request req, BuyState.Order o, BuyState.Sub only) {
        CartState cart = cart(req);
        BuyState.Sub first = only != null ? only : o.subs.get(0);
        JsonObject g = cart.goodsInfo(first.goods_id, o.user_id);
        JsonObject j = new JsonObject();
        j.addProperty("order_no", only != null ? only.order_no : o.order_no);
        j.addProperty("state", String.valueOf(only != null ? only.state : o.state));
        j.addProperty("user_id", o.user_id);
        j.addProperty("price", only != null ? only.real_price : o.real_price);
        j.addProperty("real_price", only != null ? only.real_price : o.real_price);
        j.addProperty("total_price", only != null ? only.total_price : o.total_price);
        j.addProperty("coupon_price", only != null ? only.coupon_price : o.coupon_price);
        j.addProperty("dec_quark", 0);
        j.addProperty("order_at", o.order_at);
        j.addProperty("charge_at", String.valueOf(o.charge_at));
        j.addProperty("deadline_at", g == null ? 0 : CartState.longOf(g, "deadline_at"));
        j.addProperty("begin_at", g == null ? 0 : CartState.longOf(g, "begin_at"));
        j.addProperty("end_at", g == null ? 0 : CartState.longOf(g, "end_at"));
        j.addProperty("class_id", g == null ? "" : CartState.strOf(g, "class_id"));
        j.addProperty("goods_id", first.goods_id);
        j.addProperty("goods_type", String.valueOf(first.goods_type));
        j.addProperty("subject", g == null ? "" : CartState.strOf(g, "title"));
        j.addProperty("live_subject", g == null ? "" : CartState.strOf(g, "title"));
        j.addProperty("product_type", first.goods_type == CourseState.GOODS_OFFLINE ? 5 : 2);
        j.addProperty("channel", o.channel);
        j.addProperty("payment_no", o.payment_no);
        j.addProperty("address_id", String.valueOf(o.address_id));
        j.addProperty("activity_type", first.activity_type);
        j.addProperty("activity_id", first.activity_id);
        if (first.activity_type == 1) {
            j.add("activity_info", activityInfo(req, first, o));
        }
        return j;
    }

    private static JsonObject activityInfo(Request req, BuyState.Sub s, BuyState.Order o) {
        BuyState.Group g = buy(req).groups.get(s.activity_id);
        JsonObject a = new JsonObject();
        a.addProperty("group_id", s.activity_id);
        if (g != null) {
            a.addProperty("is_drop", 0);
            a.addProperty("create_at", g.create_at);
            a.addProperty("end_at", g.end_at);
            a.addProperty("duration", g.duration);
            a.addProperty("price", buy(req).groupPrice(g));
            a.addProperty("group_num", g.group_num);
            a.addProperty("goods_order_id", s.order_no);
            a.addProperty("order_no", o.order_no);
            a.addProperty("state", g.state);
            a.addProperty("can_refund", g.can_refund);
        }
        return a;
    }

    /** The order in the shape of the app's Order3 (lapi order list and detail). */
    private static JsonObject order3(Request req, BuyState.Order o) {
        CartState cart = cart(req);
        JsonObject j = new JsonObject();
        j.addProperty("order_no", o.order_no);
        j.addProperty("user_id", o.user_id);
        j.addProperty("total_price", o.total_price);
        j.addProperty("real_price", o.real_price);
        j.addProperty("coupon_price", o.coupon_price);
        j.addProperty("state", o.state);
        j.addProperty("product_type", 10);
        j.addProperty("refund_state", o.state == 4 ? 2 : 0);
        j.addProperty("channel", o.channel);
        j.addProperty("order_at", o.order_at);
        j.addProperty("charge_at", o.charge_at);
        j.addProperty("payment_no", o.payment_no);
        j.addProperty("suborder_num", o.subs.size());
        if (o.address != null) {
            JsonObject a = new JsonObject();
            a.addProperty("address", o.address.address);
            a.addProperty("mobile", o.address.mobile);
            a.addProperty("receiver", o.address.name);
            a.addProperty("province", o.address.province);
            a.addProperty("city", o.address.city);
            a.addProperty("district", o.address.district);
            j.add("address_snapshot", a);
        }
        JsonArray unionInfo = new JsonArray();
        if (o.union_id != null && cart.union(o.union_id) != null) {
            unionInfo.add(unionData(req, cart.union(o.union_id), o.user_id));
        }
        j.add("union_info", unionInfo);
        JsonArray subs = new JsonArray();
        String title = null;
        for (BuyState.Sub s : o.subs) {
            JsonObject g = cart.goodsInfo(s.goods_id, null);
            if (g == null) {
                continue;
            }
            if (title == null) {
                title = CartState.strOf(g, "title");
            }
            int productType = g.has("product_type") ? CartState.intOf(g, "product_type") : s.goods_type == CourseState.GOODS_OFFLINE ? 5 : 2;
            JsonObject so = new JsonObject();
            so.addProperty("order_no", s.order_no);
            so.addProperty("class_id", CartState.strOf(g, "class_id"));
            so.addProperty("subject", CartState.strOf(g, "title"));
            so.addProperty("activity_id", s.activity_id);
            so.addProperty("activity_type", s.activity_type);
            if (s.activity_type == 1) {
                so.add("activity_info", activityInfo(req, s, o));
            }
            so.addProperty("product_type", productType);
            so.addProperty("goods_type", s.goods_type);
            so.addProperty("goods_id", s.goods_id);
            so.addProperty("begin_at", CartState.longOf(g, "begin_at"));
            so.addProperty("end_at", CartState.longOf(g, "end_at"));
            so.addProperty("deadline_at", CartState.longOf(g, "deadline_at"));
            so.addProperty("cycle", CartState.strOf(g, "cycle"));
            so.addProperty("time_cycle", CartState.strOf(g, "time_cycle"));
            so.addProperty("place", CartState.strOf(g, "place") == null ? "" : CartState.strOf(g, "place"));
            so.addProperty("seat_x", CartState.intOf(g, "seat_x"));
            so.addProperty("seat_y", CartState.intOf(g, "seat_y"));
            so.addProperty("class_type", productType == 5 ? 1 : 0);
            so.addProperty("channel", o.channel);
            so.addProperty("subclasses_count", CartState.intOf(g, "subclass_count"));
            so.addProperty("can_watch", s.state == 2);
            so.addProperty("address_id", o.address_id);
            so.addProperty("coupon_id", s.coupon_id);
            so.addProperty("coupon_price", s.coupon_price);
            so.addProperty("real_price", s.real_price);
            so.addProperty("total_price", s.total_price);
            so.addProperty("refund_at", s.refund_at);
            so.addProperty("refund_money", s.refund_money);
            so.addProperty("refund_state", s.refund_state);
            so.addProperty("state", s.state);
            so.addProperty("can_refund", CartState.intOf(g, "can_refund"));
            so.addProperty("order_at", o.order_at);
            so.addProperty("charge_at", o.charge_at);
            so.addProperty("user_id", Integer.parseInt(o.user_id));
            so.addProperty("have_materials", buy(req).haveMaterials(s.goods_id));
            so.addProperty("cover", CartState.strOf(g, "cover") == null ? "" : CartState.strOf(g, "cover"));
            JsonArray materials = new JsonArray();
            for (JsonElement m : CartState.array(g, "material")) {
                for (Map.Entry<String, JsonElement> e : m.getAsJsonObject().entrySet()) {
                    JsonObject mi = new JsonObject();
                    int id = Integer.parseInt(e.getKey());
                    mi.addProperty("material_id", id);
                    mi.addProperty("name", cart.materials.getOrDefault(id, "教辅资料"));
                    mi.addProperty("quantity", e.getValue().getAsInt());
                    materials.add(mi);
                }
            }
            so.add("material_info", materials);
            JsonArray chapters = new JsonArray();
            for (JsonElement c : CartState.array(g, "chapters")) {
                JsonObject ch = c.getAsJsonObject();
                JsonObject v = new JsonObject();
                v.addProperty("goods_id", Long.parseLong(s.goods_id));
                v.addProperty("product_type", productType);
                v.addProperty("subject", CartState.strOf(ch, "subject"));
                v.addProperty("real_price", CartState.intOf(ch, "price"));
                v.addProperty("total_price", CartState.intOf(ch, "price"));
                v.addProperty("begin_at", CartState.longOf(ch, "begin_at"));
                v.addProperty("goods_type", s.goods_type);
                v.addProperty("state", s.state);
                v.addProperty("refund_state", s.refund_state);
                v.addProperty("chapter_id", CartState.intOf(ch, "chapter_id"));
                v.addProperty("product_id", CartState.intOf(ch, "subclass_id"));
                chapters.add(v);
            }
            so.add("various", chapters);
            subs.add(so);
        }
        j.addProperty("title", title == null ? "课程订单" : title);
        j.add("various", subs);
        return j;
    }

    /** GET v1/Charge/queryOrder (order_no, check_charged), also GET v1/Charge/queryOrderNew. */
    static MockResponse queryOrder(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        String orderNo = req.field("order_no");
        BuyState.Order o = buy(req).order(orderNo);
        if (o == null || !o.user_id.equals(user.user_id)) {
            return Backend.json(Backend.error("订单不存在"));
        }
        buy(req).expire(o);
        JsonArray orders = new JsonArray();
        orders.add(legacyOrder(req, o, o.order_no.equals(orderNo) ? null : buy(req).sub(orderNo)));
        JsonObject answer = Backend.ok();
        answer.add("orders", orders);
        answer.addProperty("current", 1);
        answer.addProperty("total_pages", 1);
        return Backend.json(answer);
    }

    /** GET v1/charge/queryOrderNew (order_no): the order in the Order3 shape. */
    static MockResponse orderDetail(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin2();
        }
        BuyState.Order o = buy(req).order(req.field("order_no"));
        if (o == null || !o.user_id.equals(user.user_id)) {
            return fail2(0, "订单不存在");
        }
        buy(req).expire(o);
        JsonObject answer = Backend.ok2();
        answer.add("data", order3(req, o));
        return Backend.json(answer);
    }

    /**
     * GET v1/charge/pagedOrders (page, page_size, state: 0 all, 1 unpaid, 2 paid): the user's
     * orders, newest first, with the unpaid and paid counts; total is the number of pages.
     */
    static MockResponse pagedOrders(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin2();
        }
        int page = Math.max(1, req.intField("page", 1));
        int size = Math.max(1, req.intField("page_size", 20));
        int state = req.intField("state", 0);
        List<BuyState.Order> all = buy(req).orders(user.user_id);
        List<BuyState.Order> chosen = new ArrayList<>();
        int unpaid = 0;
        int paid = 0;
        for (BuyState.Order o : all) {
            if (o.state == 1) {
                unpaid++;
            } else if (o.state == 2) {
                paid++;
            }
            if (state == 0 || o.state == state) {
                chosen.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(chosen.size(), page * size); i++) {
            list.add(order3(req, chosen.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("orders_unpaid", unpaid);
        data.addProperty("orders_charged", paid);
        data.addProperty("total", Math.max(1, (chosen.size() + size - 1) / size));
        JsonObject answer = Backend.ok2();
        answer.add("data", data);
        return Backend.json(answer);
    }

    /** POST v1/Charge/cancel (order_no): cancels an unpaid order. */
    static MockResponse cancel(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        BuyState.Order o = buy(req).order(req.form("order_no"));
        if (o == null || !o.user_id.equals(user.user_id)) {
            return Backend.json(Backend.error("订单不存在"));
        }
        if (!buy(req).cancel(o)) {
            return Backend.json(Backend.error("订单无法取消"));
        }
        JsonObject answer = Backend.ok();
        answer.add("order", legacyOrder(req, o, null));
        return Backend.json(answer);
    }

    private static void amounts(JsonObject answer, BuyState.Sub s) {
        answer.addProperty("charged_cash", s.real_price);
        answer.addProperty("charged_quark", 0);
        answer.addProperty("need_refund_quark", false);
        answer.addProperty("refund_cash", s.real_price);
        answer.addProperty("refund_quark", 0);
        answer.addProperty("service_charge", 0);
        answer.addProperty("service_charge_cash", 0);
        answer.addProperty("service_charge_quark", 0);
        answer.addProperty("refund_amount", s.real_price);
    }

    /** The user's paid sub-order of that number, or null. */
    private static BuyState.Sub ownSub(Request req, Store.User user, String orderNo) {
        BuyState.Sub s = buy(req).sub(orderNo);
        BuyState.Order o = buy(req).order(orderNo);
        return s != null && o.user_id.equals(user.user_id) ? s : null;
    }

    /** GET v1/Charge/getRefundAmount (order_no of a sub-order): what a refund gives back. */
    static MockResponse refundAmount(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        BuyState.Sub s = ownSub(req, user, req.field("order_no"));
        if (s == null) {
            return Backend.json(Backend.error("订单不存在"));
        }
        String refusal = buy(req).refundRefusal(s);
        if (refusal != null) {
            return fail(20100, refusal);
        }
        JsonObject answer = Backend.ok();
        amounts(answer, s);
        return Backend.json(answer);
    }

    /** POST v1/Charge/saveExpressNo (order_no, express_no): the parcel the materials go back in. */
    static MockResponse saveExpressNo(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        BuyState.Sub s = ownSub(req, user, req.form("order_no"));
        if (s == null) {
            return Backend.json(Backend.error("订单不存在"));
        }
        String expressNo = req.form("express_no");
        if (empty(expressNo)) {
            return Backend.json(Backend.error("请填写快递单号"));
        }
        if (s.state != 2) {
            return Backend.json(Backend.error("订单未支付或已退款"));
        }
        s.express_no = expressNo.trim();
        return Backend.json(Backend.ok());
    }

    /** POST v1/Charge/refund (order_no of a sub-order): refunds it in full. */
    static MockResponse refund(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        String orderNo = req.form("order_no");
        BuyState.Sub s = ownSub(req, user, orderNo);
        if (s == null) {
            return Backend.json(Backend.error("订单不存在"));
        }
        String refusal = buy(req).refundRefusal(s);
        if (refusal != null) {
            return fail(20100, refusal);
        }
        if (buy(req).haveMaterials(s.goods_id) == 1 && s.express_no == null) {
            return Backend.json(Backend.error("请先寄回教辅资料并填写快递单号"));
        }
        JsonObject answer = Backend.ok();
        amounts(answer, s);
        buy(req).refund(buy(req).order(orderNo), s);
        answer.addProperty("current_quark", 0);
        answer.addProperty("succeed", true);
        return Backend.json(answer);
    }

    // ---- group buys ----

    private static JsonArray members(BuyState.Group g) {
        JsonArray list = new JsonArray();
        for (JsonObject m : g.members) {
            list.add(m.deepCopy());
        }
        return list;
    }

    /** POST v1/Live/getGroupInfoByGroupId (group_id): a live group in the flat LiveGroupShareInfoResponse. */
    static MockResponse liveGroup(Request req) {
        BuyState.Group g = buy(req).groups.get(req.intField("group_id", -1));
        CourseState.LiveClass c = g == null ? null : CourseState.of(req.store()).classByGoodsId(g.goods_id);
        if (c == null) {
            return Backend.json(Backend.error("拼团不存在"));
        }
        if (g.state == 1 && g.end_at < CartState.now()) {
            g.state = 3;
        }
        JsonObject answer = Backend.ok();
        answer.addProperty("group_id", g.group_id);
        answer.addProperty("class_id", c.class_id);
        answer.addProperty("group_num", g.group_num);
        answer.addProperty("state", g.state);
        answer.addProperty("create_at", g.create_at);
        answer.addProperty("end_at", g.end_at);
        // the app reads the duration in hours (ClassGroupShareAty: create_at + duration * 3600)
        answer.addProperty("duration", (g.end_at - g.create_at) / 3600);
        answer.addProperty("is_drop", 0);
        answer.addProperty("can_open", g.state == 1 ? 0 : 1);
        answer.addProperty("qq_group", 0);
        answer.addProperty("original_price", c.price);
        answer.addProperty("price", buy(req).groupPrice(g));
        answer.addProperty("title", c.subject);
        answer.addProperty("desp", c.desp);
        answer.addProperty("short_desp", c.short_desp);
        answer.addProperty("cover", "");
        answer.addProperty("subject_type", c.subject_type);
        answer.addProperty("qr_code", "");
        answer.addProperty("template", "");
        answer.add("member_info", members(g));
        JsonArray subclasses = new JsonArray();
        for (CourseState.SubClass s : c.subclasses) {
            JsonObject si = new JsonObject();
            si.addProperty("subclass_id", s.subclass_id);
            si.addProperty("group_price", s.group_price);
            subclasses.add(si);
        }
        answer.add("subclasses_info", subclasses);
        return Backend.json(answer);
    }

    /** GET v1/marketing/getGroupInfoByGroupId (group_id): a group with its goods (BaseResponse2). */
    static MockResponse offlineGroup(Request req) {
        BuyState.Group g = buy(req).groups.get(req.intField("group_id", -1));
        JsonObject goods = g == null ? null : cart(req).goodsInfo(g.goods_id, null);
        if (goods == null) {
            return fail2(0, "拼团不存在");
        }
        if (g.state == 1 && g.end_at < CartState.now()) {
            g.state = 3;
        }
        JsonObject info = new JsonObject();
        info.addProperty("group_id", g.group_id);
        info.addProperty("group_num", g.group_num);
        info.addProperty("goods_type", CartState.intOf(goods, "goods_type"));
        info.addProperty("state", g.state);
        info.addProperty("price", buy(req).groupPrice(g));
        info.addProperty("duration", (g.end_at - g.create_at) / 3600);
        info.addProperty("goods_id", Long.parseLong(g.goods_id));
        info.addProperty("title", CartState.strOf(goods, "title"));
        info.addProperty("create_at", g.create_at);
        info.addProperty("end_at", g.end_at);
        info.addProperty("is_drop", 0);
        info.addProperty("class_id", Integer.parseInt(CartState.strOf(goods, "class_id")));
        info.addProperty("can_open", g.state == 1 ? 0 : 1);
        info.addProperty("can_refund", g.can_refund);
        info.add("member_info", members(g));
        JsonObject data = new JsonObject();
        data.add("goods_info", goods);
        data.add("group_info", info);
        JsonObject answer = Backend.ok2();
        answer.add("data", data);
        return Backend.json(answer);
    }

    // ---- redeem codes ----

    /** The code typed or scanned (upper case, as the app's filter makes it). */
    private static BuyState.Code code(Request req, String code) {
        return empty(code) ? null : buy(req).codes.get(code.trim().toUpperCase());
    }

    /** The CouponContent items with buy_status for the user (1 can buy, 3 bought already). */
    private static JsonArray items(Request req, BuyState.Code code, String userId) {
        Set<Integer> enrolled = CourseState.of(req.store()).enrolled.get(userId);
        JsonArray items = new JsonArray();
        for (JsonObject item : code.items) {
            JsonObject i = item.deepCopy();
            i.addProperty("buy_status", owned(req, item, enrolled) ? 3 : 1);
            items.add(i);
        }
        return items;
    }

    private static boolean owned(Request req, JsonObject item, Set<Integer> enrolled) {
        if (enrolled == null) {
            return false;
        }
        int subclassId = CartState.intOf(item, "subclass_id");
        if (subclassId > 0) {
            return enrolled.contains(subclassId);
        }
        CourseState.LiveClass c = CourseState.of(req.store()).liveClasses.get(CartState.intOf(item, "class_id"));
        if (c == null || c.subclasses.isEmpty()) {
            return false;
        }
        for (CourseState.SubClass s : c.subclasses) {
            if (!enrolled.contains(s.subclass_id)) {
                return false;
            }
        }
        return true;
    }

    /** GET v1/Coupon/getCouponForItems (code, encrypted): what the code can be redeemed for. */
    static MockResponse couponItems(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        BuyState.Code code = code(req, req.field("code"));
        if (code == null) {
            return Backend.json(Backend.error("no this coupon"));
        }
        if (code.used_by != null) {
            return Backend.json(Backend.error("coupon had been used"));
        }
        JsonObject answer = Backend.ok();
        answer.addProperty("number_limit", code.number_limit);
        answer.add("coupon_items", items(req, code, user.user_id));
        return Backend.json(answer);
    }

    /**
     * POST v1/Coupon/useCoupon (code, id: the chosen class or subclass ids, comma-separated,
     * encrypted): redeems the code for them; the user is enrolled and the code is used up.
     */
    static MockResponse useCoupon(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        BuyState.Code code = code(req, req.form("code"));
        if (code == null) {
            return Backend.json(Backend.error("no this coupon"));
        }
        if (code.used_by != null) {
            return Backend.json(Backend.error("coupon had been used"));
        }
        List<String> ids = ids(req.form("id"));
        if (ids.isEmpty()) {
            return Backend.json(Backend.error("请选择要兑换的课程"));
        }
        if (ids.size() > code.number_limit) {
            return Backend.json(Backend.error("最多可选择" + code.number_limit + "节课程"));
        }
        CourseState catalog = CourseState.of(req.store());
        Set<Integer> enrolled = catalog.enrolled.computeIfAbsent(user.user_id, k -> new LinkedHashSet<>());
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : ids) {
            JsonObject found = null;
            for (JsonObject item : code.items) {
                int itemId = CartState.intOf(item, "subclass_id") == 0 ? CartState.intOf(item, "class_id") : CartState.intOf(item, "subclass_id");
                if (String.valueOf(itemId).equals(id)) {
                    found = item;
                }
            }
            if (found == null) {
                return Backend.json(Backend.error("兑换码不包含该课程"));
            }
            if (owned(req, found, enrolled)) {
                // The app reads code 0 with an empty msg as "already redeemed this class".
                return Backend.json(Backend.error(""));
            }
            chosen.add(found);
        }
        for (JsonObject item : chosen) {
            int subclassId = CartState.intOf(item, "subclass_id");
            if (subclassId > 0) {
                enrolled.add(subclassId);
            } else {
                CourseState.LiveClass c = catalog.liveClasses.get(CartState.intOf(item, "class_id"));
                if (c != null) {
                    for (CourseState.SubClass s : c.subclasses) {
                        enrolled.add(s.subclass_id);
                    }
                }
            }
            JsonObject h = new JsonObject();
            h.addProperty("code", code.code);
            h.addProperty("used_at", CartState.now());
            h.addProperty("module", "直播课");
            h.addProperty("price", CartState.intOf(item, "price"));
            h.addProperty("subject", CartState.strOf(item, "class_name") + (subclassId > 0 ? " " + CartState.strOf(item, "subject") : ""));
            buy(req).history.computeIfAbsent(user.user_id, k -> new ArrayList<>()).add(0, h);
        }
        code.used_by = user.user_id;
        code.used_at = CartState.now();
        return Backend.json(Backend.ok());
    }

    /** GET v1/Coupon/getUserCoupons: the user's redeem history, newest first. */
    static MockResponse couponHistory(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        JsonArray list = new JsonArray();
        for (JsonObject h : buy(req).history.getOrDefault(user.user_id, new ArrayList<>())) {
            list.add(h);
        }
        JsonObject answer = Backend.ok();
        answer.add("coupons", list);
        return Backend.json(answer);
    }
}
