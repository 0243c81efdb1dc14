/*
 * Backend stand-in routes of the account area: password and SMS-code login (v1 on
 * the passport host, v3 for the Flutter login), SMS codes, QQ/WeChat login and binding, register,
 * password reset, logout, role choice, user info (v1 and v3), profile saving, the avatar upload
 * (STS grant plus the OSS PUT the Aliyun SDK sends), the phone change, unbinding and the province
 * list. State: the Store's users plus AccountState (seed /seed-account.json).
 *
 * Answers use the base.BaseResponse envelope {code,msg,result} (UserInfoLapi: {code,message,data}).
 * A login opens a session: Set-Cookie ZX_SESSION (and Authorization, for the IM service), and data
 * {tokenKey:"zx_token", tokenValue}, which the app adds to every form body; either one identifies
 * the user. Without a session the user endpoints answer {"code":0,"msg":"NotLogin","result":-1},
 * the app's expired-login answer. A login also sets the cookie subject, the app's subject.
 * Codes the app handles: 20000 mobile registered, 20001 wrong SMS code, 20006 empty or bad field,
 * 20009/20010 no such account, 20011 wrong password, 20019 too many wrong codes (phone change),
 * 30000 risk control (the 6th code request for a mobile without a captcha ticket), 40000 QQ/WeChat
 * account not bound.
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

public class AccountRoutes {

    /** Form field name the app sends the session token under (QuickLoginResponse.data.tokenKey). */
    public static final String TOKEN_KEY = "zx_token";

    public static void register(Backend b) {
        b.route("POST v1/Auth/access", AccountRoutes::login);
        b.route("POST v3/auth/access", AccountRoutes::login);
        b.route("POST v1/Auth/quickLogin", AccountRoutes::quickLogin);
        b.route("POST v3/passport/quickLogin", AccountRoutes::quickLogin);
        b.route("GET v1/Sms/get", AccountRoutes::sendSms);
        b.route("POST v1/Auth/qqLoginForApp", AccountRoutes::qqLogin);
        b.route("POST v1/Auth/wxLoginForApp", AccountRoutes::wxLogin);
        b.route("POST v1/Auth/checkUser", AccountRoutes::checkUser);
        b.route("POST v1/Auth/bind", AccountRoutes::bind);
        b.route("POST v1/Register/register", AccountRoutes::registerUser);
        b.route("POST v1/Register/resetPassword", AccountRoutes::resetPassword);
        b.route("GET v1/Logout/logout", AccountRoutes::logout);
        b.route("POST v1/User/chooseRole", AccountRoutes::chooseRole);
        b.route("GET v1/User/getInfo", AccountRoutes::getInfo);
        b.route("GET v3/user/getInfo", AccountRoutes::getInfoV3);
        b.route("POST v1/User/saveInfo", AccountRoutes::saveInfo);
        b.route("GET v1/Oss/getSts", AccountRoutes::getSts);
        String bucket = AccountState.of(b.store()).ossBucket;
        b.route("PUT " + bucket + "/{key}", AccountRoutes::ossPut);
        b.route("GET " + bucket + "/{key}", AccountRoutes::ossGet);
        b.route("GET v1/user/getMySms", AccountRoutes::getMySms);
        b.route("POST v1/user/authCurMobile", AccountRoutes::authCurMobile);
        b.route("POST v1/User/modifyUserMobile", AccountRoutes::modifyUserMobile);
        b.route("POST v1/User/removeBind", AccountRoutes::removeBind);
        b.route("GET json/schools/provs", AccountRoutes::provinces);
    }

    // ---- helpers ----

    private static AccountState state(Request req) {
        return AccountState.of(req.store());
    }

    /** The logged-in user: the session cookie, or else the token the app adds to form bodies. */
    static Store.User currentUser(Request req) {
        Store.User user = req.user();
        if (user == null) {
            user = req.store().sessionUser(req.form(TOKEN_KEY));
        }
        return user;
    }

    private static MockResponse answer(int code, String msg) {
        JsonObject o = code == 1 ? Backend.ok() : Backend.error(msg);
        o.addProperty("code", code);
        return Backend.json(o);
    }

    private static MockResponse notLogin() {
        JsonObject o = Backend.error("NotLogin");
        o.addProperty("result", -1);
        return Backend.json(o);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Value of a field from a JSON body (v3 calls) or else the query/form. */
    private static String input(Request req, String name) {
        JsonElement json = req.json();
        if (json != null && json.isJsonObject()) {
            JsonElement v = json.getAsJsonObject().get(name);
            return v == null || v.isJsonNull() ? null : v.getAsString();
        }
        return req.field(name);
    }

    /** A login answer: token data and the session cookie. */
    private static MockResponse loggedIn(Request req, Store.User user) {
        String token = req.store().openSession(user.user_id);
        JsonObject answer = Backend.ok();
        JsonObject data = new JsonObject();
        data.addProperty("tokenKey", TOKEN_KEY);
        data.addProperty("tokenValue", token);
        data.addProperty("assess_token", token);
        answer.add("data", data);
        // The IM service (PageRouter.connectImService) authenticates with an Authorization cookie.
        return Backend.withSubject(Backend.withSession(Backend.json(answer), token), user.subject_type)
                .addHeader("Set-Cookie", "Authorization=" + token + "; Path=/");
    }

    /** The user as UserInfo reads it, with the account area's parts (auths, protons, ...). */
    static JsonObject userJson(Request req, Store.User user) {
        AccountState state = state(req);
        JsonObject o = user.toJson();
        o.add("auths", Backend.GSON.toJsonTree(state.authsOf(user.user_id)));
        Long changed = state.mobileChangedAt.get(user.user_id);
        o.addProperty("modify_mobile_at", changed == null ? 0 : changed);
        Integer protons = state.protons.get(user.user_id);
        o.addProperty("proton", protons == null ? 0 : protons);
        MeRoutes.userParts(req, user, o);
        return o;
    }

    private static MockResponse userAnswer(Request req, Store.User user) {
        JsonObject o = userJson(req, user);
        JsonObject envelope = Backend.ok();
        for (String key : envelope.keySet()) {
            o.add(key, envelope.get(key));
        }
        return Backend.json(o);
    }

    private static String newUserId(Store store) {
        int max = 10000;
        for (String id : store.users.keySet()) {
            try {
                max = Math.max(max, Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers take no part
            }
        }
        return String.valueOf(max + 1);
    }

    private static Store.User newUser(Store store, String mobile, String password, String nickname, int role) {
        Store.User user = new Store.User();
        user.user_id = newUserId(store);
        user.mobile = mobile;
        user.password = password;
        user.nickname = nickname;
        user.real_name = "";
        user.avatar = "";
        user.birthdate = "";
        user.signature = "";
        user.role = role;
        user.school = "";
        user.province = "";
        user.graduation_year = "";
        user.is_complete = 0;
        user.subject_type = "";
        store.users.put(user.user_id, user);
        return user;
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- login ----

    static MockResponse login(Request req) {
        String mobile = input(req, "mobile");
        String password = input(req, "password");
        if (empty(mobile) || empty(password)) {
            return answer(20006, "请输入手机号和密码");
        }
        Store.User user = req.store().userByMobile(mobile.trim());
        if (user == null) {
            return answer(20010, "账号不存在");
        }
        if (!password.equals(user.password)) {
            return answer(20011, "密码错误");
        }
        return loggedIn(req, user);
    }

    static MockResponse quickLogin(Request req) {
        String mobile = input(req, "mobile");
        String code = input(req, "mobile_code");
        if (empty(mobile) || empty(code)) {
            return answer(20006, "请输入手机号和验证码");
        }
        Store.User user = req.store().userByMobile(mobile.trim());
        if (user == null) {
            return answer(20010, "账号不存在");
        }
        if (!state(req).codeMatches(mobile.trim(), code.trim())) {
            return answer(20001, "验证码错误");
        }
        return loggedIn(req, user);
    }

    /**
     * GET v1/Sms/get?mobile&scene[&aliafs_token...]: sends the mobile's code. The scene decides
     * whether the mobile must (quick-login, reset-password, bind checks none) or must not
     * (register, reset-phone) have an account.
     */
    static MockResponse sendSms(Request req) {
        AccountState state = state(req);
        String mobile = req.field("mobile");
        String scene = req.field("scene");
        if (empty(mobile)) {
            return answer(20006, "请输入手机号");
        }
        mobile = mobile.trim();
        boolean registered = req.store().userByMobile(mobile) != null;
        if (("register".equals(scene) || "reset-phone".equals(scene)) && registered) {
            return answer(20000, "该手机号已存在");
        }
        if (("quick-login".equals(scene) || "reset-password".equals(scene)) && !registered) {
            return answer(20010, "该手机号未注册");
        }
        if (empty(req.field("aliafs_token"))) {
            int count = state.smsRequests.merge(mobile, 1, Integer::sum);
            if (count > AccountState.MAX_CODE_REQUESTS) {
                return answer(30000, "请完成安全验证");
            }
        }
        state.issueCode(mobile);
        return answer(1, "");
    }

    // ---- QQ / WeChat ----

    private static MockResponse socialLogin(Request req, String type, String token, String unionid, String nickname) {
        AccountState state = state(req);
        AccountState.Auth auth = state.findAuth(type, unionid);
        if (auth != null) {
            Store.User user = req.store().user(auth.user_id);
            if (user != null) {
                return loggedIn(req, user);
            }
        }
        AccountState.Pending pending = new AccountState.Pending();
        pending.type = type;
        pending.unionid = unionid;
        pending.nickname = nickname;
        state.pending.put(token, pending);
        JsonObject o = Backend.error("账号未绑定");
        o.addProperty("code", 40000);
        o.addProperty("nickname", nickname == null ? "" : nickname);
        return Backend.json(o);
    }

    static MockResponse qqLogin(Request req) {
        String unionid = req.form("unionid");
        if (empty(unionid)) {
            return answer(20006, "非法参数");
        }
        return socialLogin(req, "qq", unionid, unionid, req.form("nickname"));
    }

    static MockResponse wxLogin(Request req) {
        String code = req.form("code");
        if (empty(code)) {
            return answer(20006, "非法参数");
        }
        AccountState.WechatAccount account = state(req).wechatAccount(code);
        return socialLogin(req, "wechat", code, account.unionid, account.nickname);
    }

    static MockResponse checkUser(Request req) {
        String mobile = req.form("mobile");
        String code = req.form("mobile_code");
        if (empty(mobile) || empty(code)) {
            return answer(20006, "请输入手机号和验证码");
        }
        if (!state(req).codeMatches(mobile.trim(), code.trim())) {
            return answer(20001, "验证码错误");
        }
        JsonObject o = Backend.ok();
        o.addProperty("exist", req.store().userByMobile(mobile.trim()) != null);
        return Backend.json(o);
    }

    /**
     * POST v1/Auth/bind: binds a QQ/WeChat account to the mobile's account (made first, with role
     * and nickname, when the mobile has none) and logs in. The account is the one a login found
     * unbound (unionid = the social token sent back) or, from the binding screen, type qq with its
     * unionid or type wechat with its auth code.
     */
    static MockResponse bind(Request req) {
        AccountState state = state(req);
        String mobile = req.form("mobile");
        String code = req.form("mobile_code");
        String unionid = req.form("unionid");
        String wxCode = req.form("code");
        String type = req.form("type");
        if (empty(mobile) || empty(code)) {
            return answer(20006, "请输入手机号和验证码");
        }
        mobile = mobile.trim();
        if (!state.codeMatches(mobile, code.trim())) {
            return answer(20001, "验证码错误");
        }
        String nickname = req.form("auth_nickname");
        String socialUnionid;
        if ("wechat".equals(type)) {
            if (empty(wxCode)) {
                return answer(20006, "非法参数");
            }
            AccountState.WechatAccount account = state.wechatAccount(wxCode);
            socialUnionid = account.unionid;
            if (empty(nickname)) {
                nickname = account.nickname;
            }
        } else if ("qq".equals(type)) {
            if (empty(unionid)) {
                return answer(20006, "非法参数");
            }
            socialUnionid = unionid;
        } else {
            AccountState.Pending pending = unionid == null ? null : state.pending.get(unionid);
            if (pending == null) {
                return answer(20006, "非法参数");
            }
            type = pending.type;
            socialUnionid = pending.unionid;
            nickname = pending.nickname;
        }
        String label = "qq".equals(type) ? "QQ" : "微信";
        Store.User user = req.store().userByMobile(mobile);
        AccountState.Auth bound = state.findAuth(type, socialUnionid);
        if (bound != null && (user == null || !bound.user_id.equals(user.user_id))) {
            return answer(0, "该" + label + "已绑定其他账号");
        }
        if (user == null) {
            String role = req.form("role");
            String name = req.form("nickname");
            if (empty(role) || empty(name)) {
                return answer(20010, "账号不存在，请先注册");
            }
            user = newUser(req.store(), mobile, "", name.trim(), intOf(role, 0));
        } else if (bound == null && state.findAuthOfUser(user.user_id, type) != null) {
            return answer(0, "该账号已绑定" + label);
        }
        if (bound == null) {
            state.bind(user.user_id, type, socialUnionid, nickname);
        }
        state.pending.remove(unionid);
        return loggedIn(req, user);
    }

    // ---- register, password, logout ----

    static MockResponse registerUser(Request req) {
        AccountState state = state(req);
        String mobile = req.form("mobile");
        String code = req.form("mobile_code");
        String password = req.form("password");
        String nickname = req.form("nick_name");
        String role = req.form("role");
        if (empty(mobile) || empty(code) || empty(password) || empty(nickname) || empty(role)) {
            return answer(20006, "非法参数");
        }
        mobile = mobile.trim();
        if (req.store().userByMobile(mobile) != null) {
            return answer(20000, "该手机号已经注册");
        }
        if (!state.codeMatches(mobile, code.trim())) {
            return answer(20001, "验证码错误");
        }
        newUser(req.store(), mobile, password, nickname.trim(), intOf(role, 0));
        return answer(1, "");
    }

    static MockResponse resetPassword(Request req) {
        String mobile = req.form("mobile");
        String code = req.form("mobile_code");
        String password = req.form("password");
        if (empty(mobile) || empty(code) || empty(password)) {
            return answer(20006, "非法参数");
        }
        Store.User user = req.store().userByMobile(mobile.trim());
        if (user == null) {
            return answer(20009, "用户不存在");
        }
        if (!state(req).codeMatches(user.mobile, code.trim())) {
            return answer(20001, "验证码错误");
        }
        user.password = password;
        return answer(1, "");
    }

    static MockResponse logout(Request req) {
        req.store().closeSession(req.session());
        return Backend.withoutSession(answer(1, ""))
                .addHeader("Set-Cookie", "Authorization=; Path=/; Max-Age=0");
    }

    // ---- user ----

    static MockResponse chooseRole(Request req) {
        Store.User user = currentUser(req);
        if (user == null) {
            return notLogin();
        }
        if (user.role != 0) {
            return answer(0, "you cannt choose role again");
        }
        int role = intOf(req.form("role"), 0);
        if (role != 2 && role != 3 && role != 4) {
            return answer(20006, "非法参数");
        }
        user.role = role;
        return answer(1, "");
    }

    static MockResponse getInfo(Request req) {
        Store.User user = currentUser(req);
        if (user == null) {
            return notLogin();
        }
        return userAnswer(req, user);
    }

    static MockResponse getInfoV3(Request req) {
        Store.User user = currentUser(req);
        if (user == null) {
            return Backend.json(Backend.error2("NotLogin"));
        }
        JsonObject o = Backend.ok2();
        o.add("data", userJson(req, user));
        return Backend.json(o);
    }

    /**
     * POST v1/User/saveInfo: stores the profile fields. The profile is complete with nickname, real
     * name, gender, birthdate, province and school (and graduation year except for teachers); the
     * first time it is, the answer carries the award (50 protons) in "awards".
     */
    static MockResponse saveInfo(Request req) {
        AccountState state = state(req);
        Store.User user = currentUser(req);
        if (user == null) {
            return notLogin();
        }
        String nickname = req.form("nickname");
        if (empty(nickname)) {
            return answer(20006, "昵称不能为空");
        }
        user.nickname = nickname.trim();
        user.real_name = orEmpty(req.form("real_name"));
        user.signature = orEmpty(req.form("signature"));
        user.gender = intOf(req.form("gender"), user.gender);
        user.birthdate = orEmpty(req.form("birthdate"));
        user.graduation_year = orEmpty(req.form("graduation_year"));
        user.province = orEmpty(req.form("province"));
        user.school = orEmpty(req.form("school"));
        boolean complete = !empty(user.nickname) && !empty(user.real_name) && user.gender > 0
                && !empty(user.birthdate) && !empty(user.province) && !empty(user.school)
                && (user.role == 2 || !empty(user.graduation_year));
        user.is_complete = complete ? 1 : 0;
        JsonArray awards = new JsonArray();
        if (complete && state.profileAwarded.add(user.user_id)) {
            state.protons.merge(user.user_id, AccountState.PROFILE_AWARD_PROTONS, Integer::sum);
            JsonObject award = new JsonObject();
            award.addProperty("id", 1);
            award.addProperty("subject", "完善个人信息");
            award.addProperty("proton", AccountState.PROFILE_AWARD_PROTONS);
            awards.add(award);
        }
        JsonObject o = userJson(req, user);
        o.add("awards", awards);
        JsonObject envelope = Backend.ok();
        for (String key : envelope.keySet()) {
            o.add(key, envelope.get(key));
        }
        return Backend.json(o);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    // ---- avatar: STS grant and the OSS stand-in ----

    /** This stand-in's address as the client reached it (the Host it sent). */
    private static String baseUrl(Request req) {
        String host = req.header("Host");
        return "http://" + (host != null ? host : req.url().host() + ":" + req.url().port()) + "/";
    }

    /**
     * GET v1/Oss/getSts: temporary credentials and an object key for the user's new avatar; the
     * endpoint is this stand-in, which the OSS SDK then PUTs the object to (path style, as for an
     * IP endpoint: "/bucket/key").
     */
    static MockResponse getSts(Request req) {
        AccountState state = state(req);
        Store.User user = currentUser(req);
        JsonObject o = new JsonObject();
        if (user == null) {
            o.addProperty("status", 401);
            return Backend.json(o);
        }
        String key = state.grantObject(user.user_id);
        o.addProperty("AccessKeyId", "STS.stand-in");
        o.addProperty("AccessKeySecret", "stand-in-secret");
        o.addProperty("SecurityToken", "stand-in-token-" + key);
        o.addProperty("Expiration", "2099-12-31T00:00:00Z");
        o.addProperty("Bucket", state.ossBucket);
        o.addProperty("Endpoint", baseUrl(req));
        o.addProperty("ObjectKey", key);
        o.addProperty("status", 200);
        return Backend.json(o);
    }

    /** The OSS PutObject: stores the object; a granted avatar key becomes its user's avatar. */
    static MockResponse ossPut(Request req) {
        AccountState state = state(req);
        String key = req.param("key");
        if (!state.ossGrants.containsKey(key)) {
            return ossError(403, "AccessDenied", "The object key was not granted.");
        }
        state.ossObjects.put(key, req.bodyBytes());
        Store.User user = req.store().user(state.ossGrants.get(key));
        if (user != null) {
            user.avatar = baseUrl(req) + state.ossBucket + "/" + key;
        }
        return new MockResponse()
                .setHeader("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(state.ossObjects.get(key))) + "\"")
                .setHeader("x-oss-request-id", "stand-in-" + key);
    }

    static MockResponse ossGet(Request req) {
        AccountState state = state(req);
        byte[] data = state.ossObjects.get(req.param("key"));
        if (data == null) {
            return ossError(404, "NoSuchKey", "The specified key does not exist.");
        }
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(data));
    }

    private static MockResponse ossError(int status, String code, String message) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/xml")
                .setHeader("x-oss-request-id", "stand-in-error")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                        + message + "</Message><RequestId>stand-in-error</RequestId><HostId>stand-in</HostId></Error>");
    }

    // ---- phone change and unbinding ----

    /** GET v1/user/getMySms: sends a code to the user's current mobile. */
    static MockResponse getMySms(Request req) {
        AccountState state = state(req);
        Store.User user = currentUser(req);
        if (user == null) {
            return notLogin();
        }
        if (state.wrongMobileCodes.getOrDefault(user.user_id, 0) >= AccountState.MAX_WRONG_CODES) {
            return answer(20019, "验证码错误次数过多");
        }
        state.issueCode(user.mobile);
        return answer(1, "");
    }

    static MockResponse authCurMobile(Request req) {
        AccountState state = state(req);
        Store.User user = currentUser(req);
        if (user == null) {
            return notLogin();
        }
        if (!state.codeMatches(user.mobile, orEmpty(req.form("mobile_code")))) {
            state.wrongMobileCodes.merge(user.user_id, 1, Integer::sum);
            return answer(20001, "验证码错误");
        }
        state.wrongMobileCodes.remove(user.user_id);
        state.mobileVerified.add(user.user_id);
        return answer(1, "");
    }

    /**
     * POST v1/User/modifyUserMobile: after the current-phone check, moves the account to the new
     * mobile (its code, the account password); once per calendar month.
     */
    static MockResponse modifyUserMobile(Request req) {
        AccountState state = state(req);
        Store.User user = currentUser(req);
        if (user == null) {
            return notLogin();
        }
        String mobile = orEmpty(req.form("mobile"));
        String code = orEmpty(req.form("mobile_code"));
        String password = req.form("password");
        if (!state.mobileVerified.contains(user.user_id)) {
            return answer(0, "请先验证当前绑定的手机号");
        }
        if (mobile.isEmpty() || code.isEmpty() || empty(password)) {
            return answer(20006, "非法参数");
        }
        Long changed = state.mobileChangedAt.get(user.user_id);
        if (changed != null && sameMonth(changed * 1000, System.currentTimeMillis())) {
            return answer(0, "您本月修改手机号的机会已用完");
        }
        if (req.store().userByMobile(mobile) != null) {
            return answer(20000, "该手机号已被注册");
        }
        if (!state.codeMatches(mobile, code)) {
            return answer(20001, "验证码错误");
        }
        if (!password.equals(user.password)) {
            return answer(20011, "密码错误");
        }
        user.mobile = mobile;
        state.mobileChangedAt.put(user.user_id, System.currentTimeMillis() / 1000);
        state.mobileVerified.remove(user.user_id);
        return answer(1, "");
    }

    private static boolean sameMonth(long a, long b) {
        Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH);
    }

    static MockResponse removeBind(Request req) {
        AccountState state = state(req);
        Store.User user = currentUser(req);
        if (user == null) {
            return notLogin();
        }
        String mobile = orEmpty(req.form("mobile"));
        if (!mobile.equals(user.mobile)) {
            return answer(20006, "手机号与当前账号不符");
        }
        if (!state.codeMatches(mobile, orEmpty(req.form("mobile_code")))) {
            return answer(20001, "验证码错误");
        }
        AccountState.Auth auth = state.auths.get(intOf(req.form("id"), -1));
        if (auth == null || !auth.user_id.equals(user.user_id)) {
            return answer(0, "绑定记录不存在");
        }
        state.auths.remove(auth.id);
        return answer(1, "");
    }

    // ---- static json ----

    /** GET /json/schools/provs: the province list, [{"name":...}]. */
    static MockResponse provinces(Request req) {
        JsonArray list = new JsonArray();
        for (String name : state(req).provinces) {
            JsonObject p = new JsonObject();
            p.addProperty("name", name);
            list.add(p);
        }
        return Backend.json(list);
    }
}
