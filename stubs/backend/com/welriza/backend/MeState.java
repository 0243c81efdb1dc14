/*
 * State of the Me-tab area of the backend stand-in (MeRoutes), seeded from /seed-me.json: the
 * users' messages (read or not), the proton record (质子收支明细) and the paid top-ups (充值记录),
 * the achievements of each subject with the ones each user has done, the learning statistics
 * behind the achievement page, the daily sign-ins, the study materials (资料) with the ones each
 * user bought, and the quark (夸克) wallets with their transactions.
 *
 * The proton balance is the account area's (AccountState.protons); proton top-up orders are the
 * live-room area's (LiveRoomState.protonOrders) and quark deposits are orders of the buy area
 * (BuyState.orders, goods "quark"). Neither is ever paid by the Ping++ stand-in: a test marks an
 * order paid with BuyState.pay(order_no, channel), and settle() then credits the protons or
 * quarks once.
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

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

public class MeState {

    /** A message of the message centre; user_id "*" is sent to every user. */
    public static class Message {
        public int id;
        public String user_id;
        public String content;
        public String redirect;
        /** Seconds. */
        public long date;
    }

    /** One line of the proton record (MyPropertyBean.Data.PropertyInfo). */
    public static class PropertyRecord {
        public String user_id;
        public int changed_num;
        public long created_at;
        public String title;
    }

    /** One paid proton top-up (HistoryResponse.Item). */
    public static class TopUp {
        public String user_id;
        public String order_no;
        public String number;
        public String price;
        public String channel;
        public String version;
        public long created_at;
        public long charged_at;
    }

    /** An achievement of a subject (GetAllAchievement without the per-user "done"). */
    public static class Achievement {
        public String achievement_id;
        public String title;
        public String description;
        public String need;
        public int type;
        public String explain;
    }

    /** A user's learning statistics (AchievementResponse and UserInfo progress). */
    public static class Stats {
        public int skillPerMonth;
        public int questionPerMonth;
        public int skillPerDay;
        public int questionPerDay;
        public int skillNum;
        public int questionNum;
        public int skill_rank;
        public int question_rank;
        public int proton_rank;
        public int neutron_rank;
        public int neutron;
        public int video_watched;
        public int video_total;
        public int question_answed;
        public int question_total;
    }

    /** A study material (DataListResponse.Item without the per-user "done"). */
    public static class Datum {
        public int id;
        public String res_name;
        public int proton;
        /** Seconds; open for download from then on. */
        public long date;
    }

    /** A quark transaction (QuarkTransaction). */
    public static class QuarkTransaction {
        public int id;
        public String operation;
        public long order_at;
        public String order_no;
        public String original_amount;
        public String price;
        public int product_type;
        public String state;
        public String title;
        public int user_id;
        /** Withdrawals: the Alipay account and name given. */
        public transient String account;
        public transient String name;
    }

    public final List<Message> messages = new ArrayList<>();
    /** user_id -> ids of the messages the user has seen. */
    public final Map<String, Set<Integer>> readMessages = new HashMap<>();
    public final List<PropertyRecord> propertyRecords = new ArrayList<>();
    public final List<TopUp> topUps = new ArrayList<>();
    /** Proton top-up order numbers already credited. */
    public final Set<String> creditedTopUps = new HashSet<>();
    /** subject code -> its achievements in display order. */
    public final Map<String, List<Achievement>> achievements = new LinkedHashMap<>();
    /** user_id -> ids of the achievements done. */
    public final Map<String, Set<String>> achievementsDone = new HashMap<>();
    public final Map<String, Stats> stats = new HashMap<>();
    /** user_id -> sign-in days as "yyyy-MM-dd" in order. */
    public final Map<String, List<String>> signins = new HashMap<>();
    /** user_id -> seconds of the last sign-in. */
    public final Map<String, Long> lastSignin = new HashMap<>();
    public final List<Datum> datums = new ArrayList<>();
    /** user_id -> ids of the materials bought. */
    public final Map<String, Set<Integer>> datumsBought = new HashMap<>();
    public final Map<String, Integer> quarks = new HashMap<>();
    public final List<QuarkTransaction> quarkTransactions = new ArrayList<>();
    /** Files served by the stand-in (materials, the app update) by path. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** user_id -> year-card (年卡会员) memberships in UserInfo.VipPlus shape (subject, begin_at, end_at); none seeded. */
    public final Map<String, JsonArray> vipPlus = new HashMap<>();

    public int signinAwardProton = 5;
    public int datumPageSize = 10;
    public int quarkPageSize = 10;

    private int nextMessageId = 1;
    private int nextQuarkId = 1;
    private int nextQuarkOrder = 1;
    private final Store store;

    private MeState(Store store) {
        this.store = store;
        JsonObject seed = readSeed("/seed-me.json");
        for (Message m : list(seed, "messages", Message.class)) {
            addMessage(m);
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "read_messages").entrySet()) {
            Set<Integer> ids = readMessages.computeIfAbsent(e.getKey(), k -> new HashSet<>());
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                ids.add(id.getAsInt());
            }
        }
        propertyRecords.addAll(list(seed, "property_records", PropertyRecord.class));
        topUps.addAll(list(seed, "proton_topups", TopUp.class));
        for (Map.Entry<String, JsonElement> e : object(seed, "achievements").entrySet()) {
            List<Achievement> list = Backend.GSON.fromJson(e.getValue(),
                    TypeToken.getParameterized(List.class, Achievement.class).getType());
            achievements.put(e.getKey(), list);
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "achievements_done").entrySet()) {
            Set<String> ids = achievementsDone.computeIfAbsent(e.getKey(), k -> new HashSet<>());
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "stats").entrySet()) {
            stats.put(e.getKey(), Backend.GSON.fromJson(e.getValue(), Stats.class));
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "signins").entrySet()) {
            List<String> days = signins.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
            for (JsonElement d : e.getValue().getAsJsonArray()) {
                days.add(d.getAsString());
            }
        }
        datums.addAll(list(seed, "datums", Datum.class));
        for (Map.Entry<String, JsonElement> e : object(seed, "datums_bought").entrySet()) {
            Set<Integer> ids = datumsBought.computeIfAbsent(e.getKey(), k -> new HashSet<>());
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                ids.add(id.getAsInt());
            }
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "quarks").entrySet()) {
            quarks.put(e.getKey(), e.getValue().getAsInt());
        }
        for (QuarkTransaction t : list(seed, "quark_transactions", QuarkTransaction.class)) {
            t.id = nextQuarkId++;
            quarkTransactions.add(t);
        }
        AccountState account = AccountState.of(store);
        for (Map.Entry<String, JsonElement> e : object(seed, "protons").entrySet()) {
            account.protons.putIfAbsent(e.getKey(), e.getValue().getAsInt());
        }
        if (seed.has("signin_award_proton")) {
            signinAwardProton = seed.get("signin_award_proton").getAsInt();
        }
    }

    public static MeState of(Store store) {
        return store.area(MeState.class, () -> new MeState(store));
    }

    public Message addMessage(Message m) {
        if (m.id == 0) {
            m.id = nextMessageId;
        }
        nextMessageId = Math.max(nextMessageId, m.id + 1);
        messages.add(m);
        return m;
    }

    /** The user's messages, newest first. */
    public List<Message> messagesOf(String userId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if ("*".equals(m.user_id) || userId.equals(m.user_id)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.date, a.date));
        return list;
    }

    public int unreadCount(String userId) {
        Set<Integer> read = readMessages.getOrDefault(userId, new HashSet<>());
        int n = 0;
        for (Message m : messagesOf(userId)) {
            if (!read.contains(m.id)) {
                n++;
            }
        }
        return n;
    }

    public int protons(String userId) {
        Integer p = AccountState.of(store).protons.get(userId);
        return p == null ? 0 : p;
    }

    /** Adds (or with a negative number takes) protons and writes the line of the proton record. */
    public void changeProtons(String userId, int number, String title) {
        AccountState.of(store).protons.merge(userId, number, Integer::sum);
        PropertyRecord r = new PropertyRecord();
        r.user_id = userId;
        r.changed_num = number;
        r.created_at = now();
        r.title = title;
        propertyRecords.add(r);
    }

    public int quarks(String userId) {
        Integer q = quarks.get(userId);
        return q == null ? 0 : q;
    }

    public Stats statsOf(String userId) {
        Stats s = stats.get(userId);
        return s == null ? new Stats() : s;
    }

    /** A new quark transaction; deposits also become unpaid orders of the buy area. */
    public QuarkTransaction addQuarkTransaction(String userId, String operation, int number, String state,
                                                String title) {
        QuarkTransaction t = new QuarkTransaction();
        t.id = nextQuarkId++;
        t.operation = operation;
        t.order_at = now();
        t.order_no = "Q" + t.order_at + String.format("%04d", nextQuarkOrder++);
        t.original_amount = String.valueOf(number);
        t.price = String.valueOf(number);
        t.state = state;
        t.title = title;
        t.user_id = intOf(userId);
        quarkTransactions.add(t);
        if ("deposit".equals(operation)) {
            BuyState.Order order = new BuyState.Order();
            order.order_no = t.order_no;
            order.user_id = userId;
            order.state = 1;
            order.order_at = t.order_at;
            order.channel = "";
            order.payment_no = "";
            order.total_price = number;
            order.real_price = number;
            BuyState.Sub sub = new BuyState.Sub();
            sub.order_no = t.order_no;
            sub.goods_id = "quark";
            sub.state = 1;
            sub.total_price = number;
            sub.real_price = number;
            order.subs.add(sub);
            BuyState.of(store).orders.add(order);
        }
        return t;
    }

    /**
     * Credits what was paid since the last look: proton top-ups (LiveRoomState orders, number =
     * protons) and quark deposits (BuyState orders of goods "quark").
     */
    public void settle() {
        BuyState buy = BuyState.of(store);
        for (LiveRoomState.ProtonOrder p : LiveRoomState.of(store).protonOrders) {
            if (creditedTopUps.contains(p.order_no)) {
                continue;
            }
            BuyState.Order o = buy.order(p.order_no);
            if (o != null && o.state == 2) {
                creditedTopUps.add(p.order_no);
                changeProtons(p.user_id, p.number, "购买质子");
                TopUp t = new TopUp();
                t.user_id = p.user_id;
                t.order_no = p.order_no;
                t.number = String.valueOf(p.number);
                t.price = String.valueOf(p.number / 100);
                t.channel = o.channel;
                t.version = "";
                t.created_at = p.order_at;
                t.charged_at = o.charge_at;
                topUps.add(t);
            }
        }
        for (QuarkTransaction t : quarkTransactions) {
            if (!"deposit".equals(t.operation) || !"waiting".equals(t.state)) {
                continue;
            }
            BuyState.Order o = buy.order(t.order_no);
            if (o != null && o.state == 2) {
                t.state = "finish";
                quarks.merge(String.valueOf(t.user_id), Integer.parseInt(t.price), Integer::sum);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int intOf(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static <T> List<T> list(JsonObject seed, String key, Class<T> type) {
        JsonElement part = seed.get(key);
        if (part == null || part.isJsonNull()) {
            return new ArrayList<>();
        }
        return Backend.GSON.fromJson(part, TypeToken.getParameterized(List.class, type).getType());
    }

    private static JsonObject object(JsonObject seed, String key) {
        JsonElement part = seed.get(key);
        return part == null || !part.isJsonObject() ? new JsonObject() : part.getAsJsonObject();
    }

    static JsonObject readSeed(String resource) {
        try (InputStream in = MeState.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
