/*
 * State of the account area of the backend stand-in (AccountRoutes), kept in the Store with
 * store.area(AccountState.class, ...) and seeded from the class-path resource /seed-account.json:
 * the SMS codes issued, third-party bindings, the QQ/WeChat accounts a login found unbound, the
 * phone-change checks, the avatar objects uploaded to the OSS stand-in and the province list.
 * The users themselves are the Store's users.
 */
package com.welriza.backend;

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
import java.util.Random;
import java.util.Set;

public class AccountState {

    /** A third-party binding as the app's AuthItem reads it (UserInfo.auths). */
    public static class Auth {
        public int id;
        public String user_id;
        public String type;          // "qq" or "wechat"
        public String openid;
        public String unionid;
        public String nickname;
        public long create_at;
        public long update_at;
    }

    /** A WeChat account as the stand-in's code exchange knows it: auth code -> unionid, nickname. */
    public static class WechatAccount {
        public String code;
        public String unionid;
        public String nickname;
    }

    /** A QQ or WeChat account that a login found unbound: what a later bind attaches. */
    public static class Pending {
        public String type;
        public String unionid;
        public String nickname;
    }

    /**
     * The SMS code issued for each mobile: the one code that mobile's requests accept. Every code
     * request for the mobile sends this same code again. Tests read it here.
     */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** Code requests per mobile sent without a risk-control ticket. */
    public final Map<String, Integer> smsRequests = new HashMap<>();
    /** Bindings by record id. */
    public final Map<Integer, Auth> auths = new LinkedHashMap<>();
    /** WeChat auth codes the stand-in exchanges for an account (others give "wx_" + code). */
    public final Map<String, WechatAccount> wechatAccounts = new HashMap<>();
    /** Unbound accounts met at a QQ/WeChat login, by the social token the app sends back at bind. */
    public final Map<String, Pending> pending = new HashMap<>();
    /** Time (seconds) of each user's last phone change (UserInfo.modify_mobile_at). */
    public final Map<String, Long> mobileChangedAt = new HashMap<>();
    /** Users who passed the current-phone check (authCurMobile) and may change their phone. */
    public final Set<String> mobileVerified = new HashSet<>();
    /** Wrong current-phone codes per user; from MAX_WRONG_CODES on no code is sent. */
    public final Map<String, Integer> wrongMobileCodes = new HashMap<>();
    /** Proton balance per user (the profile award adds to it). */
    public final Map<String, Integer> protons = new HashMap<>();
    /** Users that got the complete-profile award. */
    public final Set<String> profileAwarded = new HashSet<>();
    /** OSS: object key -> user it was granted to (getSts); uploaded objects by key. */
    public final Map<String, String> ossGrants = new HashMap<>();
    public final Map<String, byte[]> ossObjects = new HashMap<>();
    public String ossBucket = "welriza-avatar";
    public final List<String> provinces = new ArrayList<>();

    static final int MAX_CODE_REQUESTS = 5;
    static final int MAX_WRONG_CODES = 5;
    static final int PROFILE_AWARD_PROTONS = 50;

    private final Random random = new Random();
    private int nextAuthId = 1;
    private int nextObject = 1;

    AccountState() {
        JsonObject seed = readSeed("/seed-account.json");
        for (Auth auth : listOf(seed, "auths", Auth.class)) {
            auths.put(auth.id, auth);
            nextAuthId = Math.max(nextAuthId, auth.id + 1);
        }
        for (WechatAccount account : listOf(seed, "wechat_accounts", WechatAccount.class)) {
            wechatAccounts.put(account.code, account);
        }
        provinces.addAll(listOf(seed, "provinces", String.class));
        if (seed.has("oss_bucket")) {
            ossBucket = seed.get("oss_bucket").getAsString();
        }
    }

    static AccountState of(Store store) {
        return store.area(AccountState.class, AccountState::new);
    }

    private static JsonObject readSeed(String resource) {
        try (InputStream in = AccountState.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> List<T> listOf(JsonObject seed, String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        JsonElement part = seed.get(key);
        if (part != null && part.isJsonArray()) {
            for (JsonElement e : part.getAsJsonArray()) {
                out.add(Backend.GSON.fromJson(e, type));
            }
        }
        return out;
    }

    /** The code of the mobile, issued (6 digits) on its first request. */
    String issueCode(String mobile) {
        String code = smsCodes.get(mobile);
        if (code == null) {
            code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(mobile, code);
        }
        return code;
    }

    /** Whether code is the one issued to the mobile. */
    boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(smsCodes.get(mobile));
    }

    Auth bind(String userId, String type, String unionid, String nickname) {
        Auth auth = new Auth();
        auth.id = nextAuthId++;
        auth.user_id = userId;
        auth.type = type;
        auth.unionid = unionid;
        auth.openid = "";
        auth.nickname = nickname == null ? "" : nickname;
        auth.create_at = System.currentTimeMillis() / 1000;
        auth.update_at = auth.create_at;
        auths.put(auth.id, auth);
        return auth;
    }

    Auth findAuth(String type, String unionid) {
        for (Auth auth : auths.values()) {
            if (auth.type.equals(type) && auth.unionid != null && auth.unionid.equals(unionid)) {
                return auth;
            }
        }
        return null;
    }

    Auth findAuthOfUser(String userId, String type) {
        for (Auth auth : auths.values()) {
            if (auth.type.equals(type) && auth.user_id.equals(userId)) {
                return auth;
            }
        }
        return null;
    }

    List<Auth> authsOf(String userId) {
        List<Auth> out = new ArrayList<>();
        for (Auth auth : auths.values()) {
            if (auth.user_id.equals(userId)) {
                out.add(auth);
            }
        }
        return out;
    }

    /** The WeChat account behind an auth code. */
    WechatAccount wechatAccount(String code) {
        WechatAccount account = wechatAccounts.get(code);
        if (account == null) {
            account = new WechatAccount();
            account.code = code;
            account.unionid = "wx_" + code;
            account.nickname = "微信用户";
        }
        return account;
    }

    /** A fresh OSS object key granted to the user. */
    String grantObject(String userId) {
        String key = "avatar_" + userId + "_" + (nextObject++) + ".jpg";
        ossGrants.put(key, userId);
        return key;
    }
}
