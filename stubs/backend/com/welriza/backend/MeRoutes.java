/*
 * Backend stand-in routes of the Me-tab area: the message centre, the learning
 * achievements, the daily sign-in, the proton wallet (record and paid top-ups), the study
 * materials (list, buying with protons, the PDF files themselves), the quark wallet (deposit,
 * withdrawal, transactions) and the app update's APK file. State: MeState (seed /seed-me.json),
 * the account area's proton balance and the live-room/buy areas' orders.
 *
 * Routes of these jobs that other areas answer: v1/User/getInfo (AccountRoutes, which adds this
 * area's parts through userParts), v1/User/switchSubject, v1/Liveroomgift/getSwitch and
 * v1/Protonpay/pay (LiveRoomRoutes), v1/Charge/charge and v1/Charge/queryOrder (BuyRoutes),
 * v1/Feedback/create (StudyRoutes), v1/android/version (StartRoutes), v3/video/getVideoPlayAuth.
 *
 * Answers use the base.BaseResponse envelope {code,msg,result}; a refusal is
 * {"code":0,"msg":reason,"result":0}, and without a session the per-user endpoints answer
 * {"code":0,"msg":"NotLogin","result":-1}.
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class MeRoutes {

    public static void register(Backend b) {
        MeState.of(b.store());
        b.route("GET v1/Notice/getUnreadMessageCount", MeRoutes::unreadCount);
        b.route("GET v1/Notice/getMessage", MeRoutes::messages);
        b.route("GET v1/User/shareSelfInfo", MeRoutes::shareSelfInfo);
        b.route("GET v1/Task/signin", MeRoutes::signin);
        b.route("GET v3/userProperty/myProperty", MeRoutes::myProperty);
        b.route("GET v1/Protonpay/history", MeRoutes::protonHistory);
        b.route("GET Download/get/{page}", MeRoutes::datumList);
        b.route("POST Download/getUrl", MeRoutes::datumUrl);
        b.route("GET files/datum/{file}", MeRoutes::file);
        // a replay video put on this stand-in (the offline cache of a class replay downloads it)
        b.route("GET files/video/{file}", MeRoutes::file);
        b.route("GET v1/ZhixinCoin/get/{page}/{type}", MeRoutes::quarkTransactions);
        b.route("POST v1/ZhixinCoin/deposit", MeRoutes::quarkDeposit);
        b.route("POST v1/ZhixinCoin/withdraw", MeRoutes::quarkWithdraw);
        // the APK of the release that StartRoutes publishes (UpdateService downloads it), by path
        JsonObject release = StartRoutes.State.of(b.store()).release;
        if (release != null && release.has("url")) {
            String path = URI.create(release.get("url").getAsString()).getPath().substring(1);
            b.route("GET " + path, MeRoutes::apk);
        }
    }

    // ---- helpers ----

    private static MeState state(Request req) {
        MeState s = MeState.of(req.store());
        s.settle();
        return s;
    }

    private static Store.User user(Request req) {
        return AccountRoutes.currentUser(req);
    }

    private static MockResponse ok(JsonObject payload) {
        JsonObject o = Backend.ok();
        if (payload != null) {
            for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return Backend.json(o);
    }

    private static MockResponse fail(String msg) {
        return Backend.json(Backend.error(msg));
    }

    private static MockResponse notLogin() {
        JsonObject o = Backend.error("NotLogin");
        o.addProperty("result", -1);
        return Backend.json(o);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String thisMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    }

    /** Days signed in a row up to today (or up to yesterday when today is not signed yet). */
    private static int continuousDays(List<String> days) {
        Set<String> set = new HashSet<>(days);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        if (!set.contains(f.format(c.getTime()))) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        int n = 0;
        while (set.contains(f.format(c.getTime()))) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    private static int signinsThisMonth(List<String> days) {
        String month = thisMonth();
        int n = 0;
        for (String d : days) {
            if (d.startsWith(month)) {
                n++;
            }
        }
        return n;
    }

    /** The subject's achievements with the user's "done" (1) and "next" (the first not done: 1). */
    private static JsonArray achievementsOf(MeState s, Store.User user) {
        JsonArray list = new JsonArray();
        List<MeState.Achievement> all = s.achievements.get(user.subject_type);
        if (all == null) {
            return list;
        }
        Set<String> done = s.achievementsDone.getOrDefault(user.user_id, new HashSet<>());
        boolean nextGiven = false;
        for (MeState.Achievement a : all) {
            JsonObject o = Backend.GSON.toJsonTree(a).getAsJsonObject();
            boolean isDone = done.contains(a.achievement_id);
            o.addProperty("done", isDone ? 1 : 0);
            o.addProperty("next", !isDone && !nextGiven ? 1 : 0);
            nextGiven |= !isDone;
            list.add(o);
        }
        return list;
    }

    /**
     * The Me-tab parts of a user as UserInfo reads them (neutron, quark, withdraw_num, task,
     * vip_plus, getAllAchievement and the progress counts); AccountRoutes adds them to v1/User/getInfo.
     */
    static void userParts(Request req, Store.User user, JsonObject o) {
        MeState s = MeState.of(req.store());
        s.settle();
        MeState.Stats st = s.statsOf(user.user_id);
        o.addProperty("proton", s.protons(user.user_id));
        o.addProperty("neutron", st.neutron);
        o.addProperty("quark", s.quarks(user.user_id));
        int withdrawals = 0;
        String month = thisMonth();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM", Locale.US);
        for (MeState.QuarkTransaction t : s.quarkTransactions) {
            if (t.user_id == MeState.intOf(user.user_id) && "withdraw".equals(t.operation)
                    && month.equals(f.format(new Date(t.order_at * 1000L)))) {
                withdrawals++;
            }
        }
        o.addProperty("withdraw_num", Math.max(0, 1 - withdrawals));
        JsonArray tasks = new JsonArray();
        Long last = s.lastSignin.get(user.user_id);
        List<String> days = s.signins.getOrDefault(user.user_id, new ArrayList<>());
        JsonObject t = new JsonObject();
        t.addProperty("task", "signin");
        t.addProperty("task_id", 1);
        t.addProperty("user_id", MeState.intOf(user.user_id));
        t.addProperty("count", continuousDays(days));
        t.addProperty("done_at", last == null ? 0 : last);
        tasks.add(t);
        o.add("task", tasks);
        // the user's year-card (年卡会员) memberships; is_vip_plus when one is still valid
        JsonArray vipPlus = s.vipPlus.getOrDefault(user.user_id, new JsonArray());
        boolean valid = false;
        for (JsonElement v : vipPlus) {
            valid |= v.getAsJsonObject().get("end_at").getAsLong() >= System.currentTimeMillis() / 1000;
        }
        o.add("vip_plus", vipPlus);
        o.addProperty("is_vip_plus", valid);
        o.add("getAllAchievement", achievementsOf(s, user));
        o.addProperty("video_watched", st.video_watched);
        o.addProperty("video_total", st.video_total);
        o.addProperty("question_answed", st.question_answed);
        o.addProperty("question_total", st.question_total);
    }

    // ---- messages ----

    /** GET v1/Notice/getUnreadMessageCount: {"UnreadMessageCount": n}. */
    static MockResponse unreadCount(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        JsonObject o = new JsonObject();
        o.addProperty("UnreadMessageCount", state(req).unreadCount(user.user_id));
        return ok(o);
    }

    /**
     * GET v1/Notice/getMessage?first&start&end: the messages at positions start..end (from 1,
     * newest first), tail 1 when the last one is among them; the ones answered count as read.
     */
    static MockResponse messages(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        MeState s = state(req);
        int start = Math.max(1, req.intField("start", 1));
        int end = req.intField("end", start + 8);
        List<MeState.Message> all = s.messagesOf(user.user_id);
        JsonObject o = new JsonObject();
        o.addProperty("UnreadMessageCount", s.unreadCount(user.user_id));
        JsonArray data = new JsonArray();
        Set<Integer> read = s.readMessages.computeIfAbsent(user.user_id, k -> new HashSet<>());
        for (int i = start - 1; i < Math.min(end, all.size()); i++) {
            MeState.Message m = all.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("content", m.content);
            item.addProperty("date", m.date);
            item.addProperty("index", i + 1);
            JsonObject extras = new JsonObject();
            extras.addProperty("content", m.content);
            extras.addProperty("redirect", m.redirect == null ? "" : m.redirect);
            item.add("extras", extras);
            data.add(item);
            read.add(m.id);
        }
        o.add("data", data);
        o.addProperty("tail", end >= all.size() ? 1 : 0);
        return ok(o);
    }

    // ---- achievements and sign-in ----

    /** GET v1/User/shareSelfInfo: the profile, this month's counts, sign-ins and achievements done. */
    static MockResponse shareSelfInfo(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        MeState s = state(req);
        MeState.Stats st = s.statsOf(user.user_id);
        List<String> days = s.signins.getOrDefault(user.user_id, new ArrayList<>());
        JsonObject o = new JsonObject();
        o.addProperty("gender", String.valueOf(user.gender));
        o.addProperty("head_icon", user.avatar == null ? "" : user.avatar);
        o.addProperty("nickname", user.nickname);
        o.addProperty("school", user.school);
        o.addProperty("role", String.valueOf(user.role));
        o.addProperty("skillPerMonth", st.skillPerMonth);
        o.addProperty("questionPerMonth", st.questionPerMonth);
        o.addProperty("skillPerDay", st.skillPerDay);
        o.addProperty("questionPerDay", st.questionPerDay);
        o.addProperty("skillNum", st.skillNum);
        o.addProperty("questionNum", st.questionNum);
        o.addProperty("signinOfMonth", signinsThisMonth(days));
        o.addProperty("signinContinuous", continuousDays(days));
        o.addProperty("skill_rank", st.skill_rank);
        o.addProperty("question_rank", st.question_rank);
        o.addProperty("proton_rank", st.proton_rank);
        o.addProperty("neutron_rank", st.neutron_rank);
        o.addProperty("proton", s.protons(user.user_id));
        o.addProperty("neutron", st.neutron);
        JsonArray done = new JsonArray();
        for (JsonElement a : achievementsOf(s, user)) {
            if (a.getAsJsonObject().get("done").getAsInt() == 1) {
                done.add(a);
            }
        }
        o.add("getDoneAchievement", done);
        return ok(o);
    }

    /** GET v1/Task/signin: once a day; adds the sign-in award (protons) and answers it in "awards". */
    static MockResponse signin(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        MeState s = state(req);
        List<String> days = s.signins.computeIfAbsent(user.user_id, k -> new ArrayList<>());
        String today = today();
        if (days.contains(today)) {
            return fail("今天已经签到过了");
        }
        days.add(today);
        s.lastSignin.put(user.user_id, MeState.now());
        s.changeProtons(user.user_id, s.signinAwardProton, "每日签到");
        JsonObject award = new JsonObject();
        award.addProperty("id", 1);
        award.addProperty("subject", user.subject_type);
        award.addProperty("quark", 0);
        award.addProperty("proton", s.signinAwardProton);
        award.addProperty("neutron", 0);
        JsonArray awards = new JsonArray();
        awards.add(award);
        JsonObject o = new JsonObject();
        o.add("awards", awards);
        return ok(o);
    }

    // ---- protons ----

    /** GET v3/userProperty/myProperty?page&page_size: the proton record, newest first. */
    static MockResponse myProperty(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        MeState s = state(req);
        List<MeState.PropertyRecord> mine = new ArrayList<>();
        for (MeState.PropertyRecord r : s.propertyRecords) {
            if (user.user_id.equals(r.user_id)) {
                mine.add(0, r);
            }
        }
        mine.sort((a, b) -> Long.compare(b.created_at, a.created_at));
        int page = Math.max(1, req.intField("page", 1));
        int size = Math.max(1, req.intField("page_size", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, mine.size()); i++) {
            MeState.PropertyRecord r = mine.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("changed_num", r.changed_num);
            item.addProperty("created_at", r.created_at);
            item.addProperty("title", r.title);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", mine.size());
        JsonObject o = new JsonObject();
        o.add("data", data);
        return ok(o);
    }

    /** GET v1/Protonpay/history?page&page_size: the paid top-ups, newest first; total as a string. */
    static MockResponse protonHistory(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        MeState s = state(req);
        List<MeState.TopUp> mine = new ArrayList<>();
        for (MeState.TopUp t : s.topUps) {
            if (user.user_id.equals(t.user_id)) {
                mine.add(t);
            }
        }
        mine.sort((a, b) -> Long.compare(b.charged_at, a.charged_at));
        int page = Math.max(1, req.intField("page", 1));
        int size = Math.max(1, req.intField("page_size", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, mine.size()); i++) {
            list.add(Backend.GSON.toJsonTree(mine.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", String.valueOf(mine.size()));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return ok(o);
    }

    // ---- study materials ----

    private static final String BOUGHT = "已购买";
    private static final String NOT_BOUGHT = "未购买";

    /** GET /Download/get/{page}: a page of the materials with the user's "done" (visitors too). */
    static MockResponse datumList(Request req) {
        MeState s = state(req);
        Store.User user = user(req);
        Set<Integer> bought = user == null ? new HashSet<>()
                : s.datumsBought.getOrDefault(user.user_id, new HashSet<>());
        int page = Math.max(1, MeState.intOf(req.param("page")));
        int size = s.datumPageSize;
        int totalPage = (s.datums.size() + size - 1) / size;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, s.datums.size()); i++) {
            MeState.Datum d = s.datums.get(i);
            JsonObject item = Backend.GSON.toJsonTree(d).getAsJsonObject();
            item.addProperty("done", bought.contains(d.id) ? BOUGHT : NOT_BOUGHT);
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("currentPage", page);
        o.addProperty("totalPage", totalPage);
        o.add("reslist", list);
        return ok(o);
    }

    /**
     * POST /Download/getUrl res_name: the file's address on this stand-in; the first download of a
     * material with a price takes its protons (refused with code 0 when they are too few).
     */
    static MockResponse datumUrl(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        MeState s = state(req);
        String name = req.field("res_name");
        MeState.Datum datum = null;
        for (MeState.Datum d : s.datums) {
            if (d.res_name.equals(name)) {
                datum = d;
            }
        }
        if (datum == null) {
            return fail("资料不存在");
        }
        if (datum.date > MeState.now()) {
            return fail("资料尚未开放下载");
        }
        Set<Integer> bought = s.datumsBought.computeIfAbsent(user.user_id, k -> new HashSet<>());
        if (!bought.contains(datum.id) && datum.proton > 0) {
            if (s.protons(user.user_id) < datum.proton) {
                JsonObject o = Backend.error("质子数量不足");
                o.addProperty("need_proton", datum.proton);
                o.addProperty("user_proton", s.protons(user.user_id));
                return Backend.json(o);
            }
            s.changeProtons(user.user_id, -datum.proton, "下载资料：" + datum.res_name);
        }
        bought.add(datum.id);
        String file = "files/datum/" + datum.id + ".pdf";
        s.files.computeIfAbsent(file, k -> pdf(name));
        JsonObject o = new JsonObject();
        o.addProperty("download_url", base(req) + file);
        return ok(o);
    }

    /** GET files/datum/{file}: a material's PDF once its address was given out. */
    static MockResponse file(Request req) {
        byte[] bytes = state(req).files.get(req.path());
        if (bytes == null) {
            return new MockResponse().setResponseCode(404).setBody("no file: " + req.path());
        }
        return new MockResponse()
                .setHeader("Content-Type", "application/pdf")
                .setBody(new Buffer().write(bytes));
    }

    /** The APK of the published release (a small zip: the stand-in has no real build to give). */
    static MockResponse apk(Request req) {
        MeState s = state(req);
        byte[] bytes = s.files.computeIfAbsent(req.path(), k -> apkBytes());
        return new MockResponse()
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(bytes));
    }

    private static String base(Request req) {
        return "http://" + req.header("Host") + "/";
    }

    /** A one-page PDF showing the title (ASCII only in the page text; the name is in the info). */
    static byte[] pdf(String title) {
        String text = "Study material";
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R "
                        + "/Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Title <" + utf16Hex(title) + "> >>",
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info ")
                .append(objects.length).append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String utf16Hex(String s) {
        StringBuilder hex = new StringBuilder("FEFF");
        for (char c : s.toCharArray()) {
            hex.append(String.format(Locale.US, "%04X", (int) c));
        }
        return hex.toString();
    }

    private static byte[] apkBytes() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write("<manifest package=\"com.welriza.app\"/>".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- quark wallet ----

    /**
     * GET v1/ZhixinCoin/get/{page}/{type}?num: the user's transactions of that operation (all when
     * type is empty), newest first.
     */
    static MockResponse quarkTransactions(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        MeState s = state(req);
        String type = req.param("type");
        int page = Math.max(1, MeState.intOf(req.param("page")));
        int num = req.intField("num", s.quarkPageSize);
        if (num <= 0) {
            num = s.quarkPageSize;
        }
        List<MeState.QuarkTransaction> mine = new ArrayList<>();
        for (MeState.QuarkTransaction t : s.quarkTransactions) {
            if (t.user_id == MeState.intOf(user.user_id)
                    && (type == null || type.isEmpty() || type.equals(t.operation))) {
                mine.add(t);
            }
        }
        mine.sort((a, b) -> Long.compare(b.order_at, a.order_at));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(page * num, mine.size()); i++) {
            list.add(Backend.GSON.toJsonTree(mine.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalPage", (mine.size() + num - 1) / num);
        o.add("user_quarks", list);
        return ok(o);
    }

    /** POST v1/ZhixinCoin/deposit number (yuan = quarks): a waiting deposit, payable as an order. */
    static MockResponse quarkDeposit(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int number = req.intField("number", 0);
        if (number <= 0) {
            return fail("充值金额无效");
        }
        MeState.QuarkTransaction t = state(req).addQuarkTransaction(user.user_id, "deposit", number,
                "waiting", "夸克充值");
        JsonObject o = new JsonObject();
        o.add("user_quark", Backend.GSON.toJsonTree(t));
        return ok(o);
    }

    /**
     * POST v1/ZhixinCoin/withdraw channel, number, alipay_account, user-name: once a month, at most
     * the balance; the quarks are taken at once and the withdrawal waits for review.
     */
    static MockResponse quarkWithdraw(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        MeState s = state(req);
        int number = req.intField("number", 0);
        String account = req.field("alipay_account");
        String name = req.field("user-name");
        if (number <= 0) {
            return fail("提现金额无效");
        }
        if (account == null || account.trim().isEmpty() || name == null || name.trim().isEmpty()) {
            return fail("请填写支付宝账号和姓名");
        }
        JsonObject parts = new JsonObject();
        userParts(req, user, parts);
        if (parts.get("withdraw_num").getAsInt() <= 0) {
            return fail("每月可提现一次，请下月再试");
        }
        if (s.quarks(user.user_id) < number) {
            return fail("夸克余额不足");
        }
        s.quarks.merge(user.user_id, -number, Integer::sum);
        MeState.QuarkTransaction t = s.addQuarkTransaction(user.user_id, "withdraw", number, "processing",
                "夸克提现");
        t.account = account;
        t.name = name;
        JsonObject o = new JsonObject();
        o.addProperty("changed_quark", -number);
        o.addProperty("current_quark", s.quarks(user.user_id));
        return ok(o);
    }
}
