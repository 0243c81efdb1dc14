/*
 * Backend stand-in routes of the live room (shared by the phone and tablet rooms):
 * entering a class and its heartbeat, replay info and play auth, the CRM progress reports, the
 * chat (IM server list, room history, push, image upload, online count, danmaku and chat records,
 * chat create), the emoji list, the courseware, questions (答疑), the in-class quiz, gifts,
 * ranking and proton top-up, the share award and the promotion pushes; plus the IM websocket at
 * GET sub.
 * State: LiveRoomState (seed /seed-live1.json); the class catalog and who may watch what come
 * from CourseState (enrolled or booked subclasses), the proton balance from AccountState.
 *
 * Envelopes: base.BaseResponse {code,msg,result} on the api host; base.BaseResponse2
 * {code,message} for the roomquestion calls (lapi); the IM calls on the imapi host answer
 * {code:0,...} for success (server list, push, online count) and {code:1,...} for the room history
 * and the image upload, as their beans are read.
 * Codes the app handles: enterClass 20701 (class not bought), keepAlive 20016 (another device
 * entered the class since), Issue/submit msg "Did not order this class", Protonpay/pay code -1
 * (top-up switched off).
 *
 * IM websocket (goim framing): every packet is a 16-byte big-endian header (packet length 4,
 * header length 2, version 2, operation 4, sequence 4) and a body. On open the server sends op 8;
 * the client joins with op 12 body "liveType://roomId" (empty body: leave), answered by op 13 with
 * a body (joined) or without (left); op 2 heartbeats are answered by op 3. Room messages go out
 * as op 9 packets holding one inner packet whose body is the MessageObj JSON. The user is the
 * session in the Authorization cookie of the upgrade request.
 * Tests (teacher actions the app has no screen for) use the static helpers at the end: publish
 * or stop a quiz question, push a promotion, answer a question, mute, send a proton notice.
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.ByteString;

/**
 * Each handler registered in register is a static function from a Request to a MockResponse; most
 * first resolve the user from the session and the per-store LiveRoomState, answer NotLogin when
 * there is no user, and then read or change that state. Chat pushes, gifts and the teacher helpers
 * reach open sockets through broadcast or deliver, which walk the connections the websocket
 * listener adds when a client opens and removes when it closes or fails. A connection takes part
 * in a room only after its op 12 join has set its room. The teacher helpers lock the store around
 * their work, as the socket's room join does.
 */
public class LiveRoomRoutes {

    static final int OP_HEARTBEAT = 2;
    static final int OP_HEARTBEAT_REPLY = 3;
    static final int OP_AUTH_REPLY = 8;
    static final int OP_BATCH = 9;
    static final int OP_ROOM = 12;
    static final int OP_ROOM_REPLY = 13;

    public static void register(Backend b) {
        b.route("POST v1/Live/enterClass", LiveRoomRoutes::enterClass);
        b.route("GET v1/Live/keepAlive", LiveRoomRoutes::keepAlive);
        b.route("GET v1/Subclass/getReplayInfo", LiveRoomRoutes::replayInfo);
        b.route("GET v1/video/getReplayInfo", LiveRoomRoutes::replayInfoByGoods);
        b.route("GET v3/video/getVideoPlayAuth", LiveRoomRoutes::playAuth);
        b.route("GET v1/user-course/enter-live", req -> crm(req, "enter-live"));
        b.route("GET v1/user-course/keeplive-live", req -> crm(req, "keeplive-live"));
        b.route("GET v1/user-course/enter-playback", req -> crm(req, "enter-playback"));
        b.route("GET v1/user-course/keeplive-playback", req -> crm(req, "keeplive-playback"));
        b.route("GET v1/server/get-list", LiveRoomRoutes::serverList);
        b.route("GET sub", LiveRoomRoutes::socket);
        b.route("GET v1/room/get-message", LiveRoomRoutes::roomMessages);
        b.route("POST v1/push/room", LiveRoomRoutes::pushRoom);
        b.route("POST v1/system/upload-images", LiveRoomRoutes::uploadImages);
        b.route("GET Chat/{room}/{file}", LiveRoomRoutes::chatImage);
        b.route("GET v1/online/room", LiveRoomRoutes::onlineNum);
        b.route("GET v1/Chat/getBarrage", LiveRoomRoutes::barrage);
        b.route("GET v1/Chat/getRecords", LiveRoomRoutes::chatRecords);
        b.route("POST v1/Chat/create", LiveRoomRoutes::createChat);
        b.route("GET cdn/json/express.json", LiveRoomRoutes::expressions);
        b.route("GET v1/Subclass/getCourseware", LiveRoomRoutes::courseware);
        b.route("GET courseware/{file}", LiveRoomRoutes::coursewarePage);
        b.route("POST v1/Issue/submit", LiveRoomRoutes::submitIssue);
        b.route("POST v1/Issue/getIssues", LiveRoomRoutes::getIssues);
        b.route("GET v1/roomquestion/currentQuestion", LiveRoomRoutes::currentQuestion);
        b.route("GET v1/roomquestion/userSeeQuestion", LiveRoomRoutes::userSeeQuestion);
        b.route("POST v1/roomquestion/submitAnswer", LiveRoomRoutes::submitAnswer);
        b.route("GET v1/Liveroomgift/gifts", LiveRoomRoutes::gifts);
        b.route("GET v1/Liveroomgift/getSwitch", LiveRoomRoutes::giftSwitch);
        b.route("POST v1/Liveroomgift/send", LiveRoomRoutes::sendGift);
        b.route("GET v1/Liveroomgift/roomGift", LiveRoomRoutes::roomGift);
        b.route("GET v1/Liveroomgift/roomRanking", LiveRoomRoutes::roomRanking);
        b.route("POST v1/Protonpay/pay", LiveRoomRoutes::payProton);
        b.route("GET v1/Task/shareLive/{subclass_id}", LiveRoomRoutes::shareAward);
        b.route("GET v1/PushLive/getInfo", LiveRoomRoutes::pushInfo);
        b.route("POST v1/PushLive/getById", LiveRoomRoutes::pushById);
    }

    // ---- helpers ----

    private static LiveRoomState state(Request req) {
        return LiveRoomState.of(req.store());
    }

    private static Store.User user(Request req) {
        return AccountRoutes.currentUser(req);
    }

    /** The session token of the request's device (cookie, else the token in the form). */
    private static String session(Request req) {
        return req.session() != null ? req.session() : req.form(AccountRoutes.TOKEN_KEY);
    }

    private static MockResponse notLogin() {
        JsonObject o = Backend.error("NotLogin");
        o.addProperty("result", -1);
        return Backend.json(o);
    }

    private static MockResponse fail(int code, String msg) {
        JsonObject o = Backend.error(msg);
        o.addProperty("code", code);
        return Backend.json(o);
    }

    /** The IM envelope: {code, msg, data?}. */
    private static JsonObject im(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Whether the user may watch the subclass: enrolled in (bought) or booked (free classes). */
    static boolean mayWatch(Request req, Store.User user, int subclassId) {
        for (CourseState.SubClass s : CourseState.of(req.store()).enrolledSubclasses(user.user_id)) {
            if (s.subclass_id == subclassId) {
                return true;
            }
        }
        return false;
    }

    /** host:port the client reached this server at (its Host header). */
    private static String hostAndPort(Request req) {
        String host = req.header("Host");
        return host != null ? host : req.url().host() + ":" + req.url().port();
    }

    private static String head(Store.User u) {
        return u == null || u.avatar == null ? "" : u.avatar;
    }

    // ---- entering the class ----

    /**
     * POST v1/Live/enterClass (class_id, subclass_id): the room of a subclass the user may watch,
     * with its times, titles, live stream, IM room and speaking state; the device becomes the
     * seat holder. 20701 when the class is not bought.
     */
    static MockResponse enterClass(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState s = state(req);
        int subclassId = intOf(req.field("subclass_id"), 0);
        CourseState.SubClass sub = s.catalog().liveSubClass(subclassId);
        LiveRoomState.Room room = s.room(subclassId);
        if (sub == null || room == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        if (!mayWatch(req, user, subclassId)) {
            return fail(20701, "Did not buy this class");
        }
        s.seats.put(user.user_id + ":" + subclassId, session(req));
        CourseState.LiveClass live = s.catalog().liveClasses.get(sub.class_id);
        JsonObject o = Backend.ok();
        o.addProperty("class_subject", live.subject);
        o.addProperty("subclass_subject", sub.subject);
        o.addProperty("begin_at", sub.begin_at);
        o.addProperty("end_at", sub.end_at);
        o.addProperty("deadline_at", live.end_at);
        o.addProperty("correct_time", s.now());
        o.addProperty("room_id", room.room_id);
        o.addProperty("chat_group_id", room.room_id);
        o.addProperty("im_group_id", room.room_id);
        o.addProperty("sdkapp_id", 0);
        o.addProperty("account_type", "");
        o.addProperty("usersig", "");
        o.addProperty("init_user_status", room.mutedUsers.contains(user.user_id) ? 2 : 1);
        o.addProperty("init_room_status", room.muted ? 2 : 1);
        JsonArray playUrl = new JsonArray();
        playUrl.add("rtmp://live.liveclass.example/live/" + room.room_id);
        o.add("playUrl", playUrl);
        o.addProperty("online_persons", s.membersOfRoom(room.room_id).size());
        o.addProperty("teachers", live.teachers());
        o.addProperty("switch", 1);
        o.add("users", new JsonArray());
        return Backend.json(o);
    }

    /**
     * GET v1/Live/keepAlive (class_id, subclass_id): status 1 while the class is on, the number of
     * questions asked; 20016 when another device of the user entered the class since.
     */
    static MockResponse keepAlive(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState s = state(req);
        int subclassId = intOf(req.field("subclass_id"), 0);
        CourseState.SubClass sub = s.catalog().liveSubClass(subclassId);
        LiveRoomState.Room room = s.room(subclassId);
        if (sub == null || room == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        String seat = s.seats.get(user.user_id + ":" + subclassId);
        if (seat != null && !seat.equals(session(req))) {
            return fail(20016, "Entered from another device");
        }
        long now = s.now();
        JsonObject o = Backend.ok();
        o.addProperty("status", now >= sub.begin_at && now <= sub.end_at ? 1 : 0);
        o.addProperty("issues_count", s.issues(subclassId).size());
        o.addProperty("online_persons", s.membersOfRoom(room.room_id).size());
        o.addProperty("push_feedback", 0);
        o.add("users", new JsonArray());
        return Backend.json(o);
    }

    /**
     * GET v1/Subclass/getReplayInfo (subclass_id): the replay of a subclass the user may watch
     * (bean.live.LiveReplyResponse); no urls while none is uploaded.
     */
    static MockResponse replayInfo(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState s = state(req);
        int subclassId = intOf(req.field("subclass_id"), 0);
        if (s.room(subclassId) == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        if (!mayWatch(req, user, subclassId)) {
            return Backend.json(Backend.error("Did not order this class"));
        }
        LiveRoomState.Replay r = s.replays.get(subclassId);
        JsonObject o = Backend.ok();
        o.addProperty("video_cloud", "aliyun");
        o.addProperty("video_encryption", r == null ? 0 : r.video_encryption);
        o.addProperty("video_id", r == null || r.video_id == null ? "" : r.video_id);
        JsonArray urls = r == null ? new JsonArray() : r.urls.deepCopy();
        for (JsonElement u : urls) {
            // a path: the file route of this stand-in, on the host the request came to
            String url = u.getAsJsonObject().get("url").getAsString();
            if (!url.contains("://")) {
                u.getAsJsonObject().addProperty("url", "http://" + hostAndPort(req) + "/" + url);
            }
        }
        o.add("urls", urls);
        return Backend.json(o);
    }

    /**
     * GET v1/video/getReplayInfo (subclass_id, goods_type): the replay of a live (2) or
     * face-to-face (5) subclass, in the lapi envelope {code,message,data{video_id,video_cloud,
     * video_encryption}}.
     */
    static MockResponse replayInfoByGoods(Request req) {
        if (user(req) == null) {
            return Backend.json(Backend.error2("NotLogin"));
        }
        LiveRoomState.Replay r = state(req).replays.get(intOf(req.field("subclass_id"), 0));
        if (r == null) {
            return Backend.json(Backend.error2("视频暂未上传"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("video_id", r.video_id == null ? "" : r.video_id);
        data.addProperty("video_cloud", "aliyun");
        data.addProperty("video_encryption", r.video_encryption);
        JsonObject o = Backend.ok2();
        o.add("data", data);
        return Backend.json(o);
    }

    /**
     * GET v3/video/getVideoPlayAuth (video_id[, subclass_id, goods_type]): a play auth for a known
     * encrypted video, valid for an hour.
     */
    static MockResponse playAuth(Request req) {
        if (user(req) == null) {
            return notLogin();
        }
        String videoId = req.field("video_id");
        for (LiveRoomState.Replay r : state(req).replays.values()) {
            if (r.video_id != null && r.video_id.equals(videoId)) {
                JsonObject data = new JsonObject();
                data.addProperty("video_id", videoId);
                // The play auth here is only the video id joined with the clock reading, whereas
                // Aliyun's GetVideoPlayAuth issues an opaque signed token, so this value is
                // accepted nowhere but by this code's own callers.
                data.addProperty("play_auth", "auth-" + videoId + "-" + state(req).now());
                data.addProperty("region", "cn-shanghai");
                data.addProperty("auth_timeout", "3600");
                JsonObject o = Backend.ok();
                o.add("data", data);
                return Backend.json(o);
            }
        }
        return Backend.json(Backend.error("视频不存在"));
    }

    /** GET v1/user-course/* (classId, subClassId[, currentTime, totalTime, room_id]): stores the report. */
    static MockResponse crm(Request req, String event) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        JsonObject report = new JsonObject();
        report.addProperty("event", event);
        report.addProperty("classId", req.field("classId"));
        report.addProperty("currentTime", req.field("currentTime"));
        report.addProperty("totalTime", req.field("totalTime"));
        report.addProperty("room_id", req.field("room_id"));
        state(req).progress.put(user.user_id + ":" + req.field("subClassId"), report);
        return Backend.json(Backend.ok());
    }

    // ---- chat ----

    /** GET v1/server/get-list (platform, productName): this server as the one IM node. */
    static MockResponse serverList(Request req) {
        JsonObject data = new JsonObject();
        data.addProperty("heartbeat", 5);
        data.addProperty("heartbeat_max", 3);
        data.addProperty("domain", req.url().host());
        data.addProperty("ws_port", req.url().port());
        JsonArray nodes = new JsonArray();
        nodes.add(hostAndPort(req));
        data.add("nodes", nodes);
        JsonObject o = im(0, "");
        o.add("data", data);
        return Backend.json(o);
    }

    /** GET sub: the IM websocket (see the header comment). */
    static MockResponse socket(Request req) {
        final LiveRoomState s = state(req);
        final Store store = req.store();
        String auth = req.cookie("Authorization");
        final Store.User user = store.sessionUser(auth);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            private LiveRoomState.Connection conn;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (user == null) {
                    webSocket.close(1008, "NotLogin");
                    return;
                }
                conn = new LiveRoomState.Connection();
                conn.socket = webSocket;
                conn.user_id = user.user_id;
                s.connections.add(conn);
                send(webSocket, OP_AUTH_REPLY, "");
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (conn == null || bytes.size() < 16) {
                    return;
                }
                Buffer b = new Buffer().write(bytes);
                b.readInt();
                int headerLength = b.readShort();
                b.readShort();
                int op = b.readInt();
                b.readInt();
                try {
                    b.skip(headerLength - 16);
                } catch (java.io.EOFException e) {
                    return;
                }
                String body = b.readString(StandardCharsets.UTF_8);
                if (op == OP_HEARTBEAT) {
                    send(webSocket, OP_HEARTBEAT_REPLY, "");
                } else if (op == OP_ROOM) {
                    synchronized (store) {
                        if (body.isEmpty()) {
                            conn.room = null;
                            send(webSocket, OP_ROOM_REPLY, "");
                        } else {
                            // another device of the same user in the room is sent offline
                            for (LiveRoomState.Connection other : s.members(body)) {
                                if (other != conn && other.user_id.equals(conn.user_id)) {
                                    JsonObject kick = new JsonObject();
                                    kick.addProperty("MessageType", 21);
                                    kick.addProperty("UserId", other.user_id);
                                    deliver(other, kick);
                                    other.room = null;
                                }
                            }
                            conn.room = body;
                            send(webSocket, OP_ROOM_REPLY, body);
                        }
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                s.connections.remove(conn);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                s.connections.remove(conn);
            }
        });
    }

    /** Sends one packet: 16-byte header (length, 16, version 1, op, seq 1) and the body. */
    static void send(WebSocket socket, int op, String body) {
        socket.send(packet(op, body.getBytes(StandardCharsets.UTF_8)));
    }

    private static ByteString packet(int op, byte[] body) {
        Buffer b = new Buffer();
        b.writeInt(16 + body.length);
        b.writeShort(16);
        b.writeShort(1);
        b.writeInt(op);
        b.writeInt(1);
        b.write(body);
        return b.readByteString();
    }

    /** Delivers one room message (MessageObj JSON) to a connection as an op 9 batch of one. */
    static void deliver(LiveRoomState.Connection c, JsonObject messageObj) {
        ByteString inner = packet(OP_BATCH, Backend.GSON.toJson(messageObj).getBytes(StandardCharsets.UTF_8));
        c.socket.send(packet(OP_BATCH, inner.toByteArray()));
    }

    /** Delivers a message to every connection in the room (any live type). */
    static void broadcast(LiveRoomState s, String roomId, JsonObject messageObj) {
        for (LiveRoomState.Connection c : s.membersOfRoom(roomId)) {
            deliver(c, messageObj);
        }
    }

    /** The MessageObj JSON of a stored chat message. */
    private static JsonObject messageObj(LiveRoomState.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("MessageType", m.message_type);
        o.addProperty("IsQuestion", m.is_question);
        o.addProperty("UserId", m.user_id);
        o.addProperty("UserName", m.nickname);
        o.addProperty("NickName", m.nickname);
        o.addProperty("HeadIcon", m.head_icon);
        o.addProperty("Role", m.role);
        o.addProperty("Message", m.message);
        o.addProperty("MessageKey", m.message_key);
        return o;
    }

    /**
     * GET v1/room/get-message (room_id, id, page_size[, not_display]): a page of the room's
     * history, newest first; id "0" is the newest page, else the messages older than that id.
     * not_display -4 leaves out gifts.
     */
    static MockResponse roomMessages(Request req) {
        LiveRoomState.Room room = state(req).roomById(req.field("room_id"));
        if (room == null) {
            return Backend.json(im(0, "房间不存在"));
        }
        long before = "0".equals(req.field("id")) ? Long.MAX_VALUE : intOf(req.field("id"), 0);
        int size = intOf(req.field("page_size"), 20);
        boolean noGifts = intOf(req.field("not_display") == null ? "" : req.field("not_display"), 0) == -4;
        JsonArray list = new JsonArray();
        for (int i = room.messages.size() - 1; i >= 0 && list.size() < size; i--) {
            LiveRoomState.Message m = room.messages.get(i);
            if (m.id >= before || (noGifts && m.message_type == 4)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("Id", String.valueOf(m.id));
            o.addProperty("RoomId", m.room_id);
            o.addProperty("MessageType", m.message_type);
            o.addProperty("IsQuestion", m.is_question);
            o.addProperty("UserId", m.user_id);
            o.addProperty("NickName", m.nickname);
            o.addProperty("HeadIcon", m.head_icon);
            o.addProperty("Role", m.role);
            o.addProperty("Message", m.message);
            o.addProperty("CreatedAt", m.created_at);
            o.addProperty("MessageKey", m.message_key);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject o = im(1, "");
        o.add("data", data);
        return Backend.json(o);
    }

    /**
     * POST v1/push/room?operation=2&type&room&message_type&is_question&role (form msg,
     * productName): stores the message and sends it to everyone in the room; the answer carries
     * its MessageKey. Refused while the room or the user is muted, and in a replay.
     */
    static MockResponse pushRoom(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return Backend.json(im(-1, "NotLogin"));
        }
        LiveRoomState s = state(req);
        LiveRoomState.Room room = s.roomById(req.query("room"));
        if (room == null) {
            return Backend.json(im(-1, "房间不存在"));
        }
        int type = intOf(req.query("type"), 0);
        String msg = req.form("msg");
        if (msg == null || msg.trim().isEmpty()) {
            return Backend.json(im(-1, "消息不能为空"));
        }
        if (type != 1) {
            return Backend.json(im(-1, "回放期间不能发言"));
        }
        if (room.muted) {
            return Backend.json(im(-1, "全员禁言！"));
        }
        if (room.mutedUsers.contains(user.user_id)) {
            return Backend.json(im(-1, "您已被禁言！"));
        }
        LiveRoomState.Message m = s.addMessage(room, type, intOf(req.query("message_type"), 1),
                intOf(req.query("is_question"), 0), user, msg);
        broadcast(s, room.room_id, messageObj(m));
        JsonObject data = new JsonObject();
        data.addProperty("MessageKey", m.message_key);
        JsonObject o = im(0, "");
        o.add("data", data);
        return Backend.json(o);
    }

    /**
     * POST v1/system/upload-images (multipart room_id, imgs[]): stores the images and answers
     * their paths ("Chat/room/n.ext").
     */
    static MockResponse uploadImages(Request req) {
        if (user(req) == null) {
            return Backend.json(im(-1, "NotLogin"));
        }
        LiveRoomState s = state(req);
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return Backend.json(im(-1, "没有图片"));
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        byte[] body = req.bodyBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String roomId = null;
        JsonArray paths = new JsonArray();
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int headerStart = pos + boundary.length() + 2;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf(boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(headerStart, headerEnd);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            String name = partParam(headers, "name");
            String file = partParam(headers, "filename");
            if ("room_id".equals(name)) {
                roomId = text.substring(dataStart, dataEnd);
            } else if (file != null) {
                byte[] bytes = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, bytes, 0, bytes.length);
                int dot = file.lastIndexOf('.');
                String path = "Chat/" + (roomId == null ? "0" : roomId) + "/" + (s.images.size() + 1)
                        + (dot < 0 ? "" : file.substring(dot));
                s.images.put(path, bytes);
                paths.add(path);
            }
            pos = next;
        }
        if (paths.size() == 0) {
            return Backend.json(im(-1, "没有图片"));
        }
        JsonObject o = im(1, "");
        o.add("data", paths);
        return Backend.json(o);
    }

    /** The text fields of a multipart body (a file field gives its file name). */
    private static Map<String, String> multipartFields(Request req) {
        Map<String, String> fields = new java.util.HashMap<>();
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        String text = new String(req.bodyBytes(), StandardCharsets.UTF_8);
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int headerStart = pos + boundary.length() + 2;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf(boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(headerStart, headerEnd);
            String name = partParam(headers, "name");
            String file = partParam(headers, "filename");
            if (name != null) {
                fields.put(name, file != null ? file : text.substring(headerEnd + 4, next - 2));
            }
            pos = next;
        }
        return fields;
    }

    private static String partParam(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + marker.length());
        return headers.substring(at + marker.length(), end);
    }

    /** GET Chat/{room}/{file}: an uploaded chat image. */
    static MockResponse chatImage(Request req) {
        byte[] bytes = state(req).images.get(req.path());
        if (bytes == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "image/*").setBody(new Buffer().write(bytes));
    }

    /** GET v1/online/room (room, type): the connections joined to "type://room". */
    static MockResponse onlineNum(Request req) {
        LiveRoomState s = state(req);
        JsonObject data = new JsonObject();
        data.addProperty("Num", s.members(req.field("type") + "://" + req.field("room")).size());
        JsonObject o = im(0, "");
        o.add("data", data);
        return Backend.json(o);
    }

    /**
     * GET v1/Chat/getBarrage (subclass_id, current_page, begin_at, end_at): the chat text of the
     * subclass whose relative time (seconds from the class begin) lies in [begin_at, end_at], 50 a
     * page.
     */
    static MockResponse barrage(Request req) {
        LiveRoomState s = state(req);
        LiveRoomState.Room room = s.room(intOf(req.field("subclass_id"), 0));
        if (room == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        long begin = intOf(req.field("begin_at"), 0);
        long end = intOf(req.field("end_at"), Integer.MAX_VALUE);
        List<LiveRoomState.Message> found = new ArrayList<>();
        for (LiveRoomState.Message m : room.messages) {
            if (m.message_type != 4 && m.relative_time >= begin && m.relative_time <= end) {
                found.add(m);
            }
        }
        return chatPage(s, found, intOf(req.field("current_page"), 1));
    }

    /**
     * GET v1/Chat/getRecords (subclass_id, current_page, max_chat_at): the chat of the subclass
     * sent up to max_chat_at (epoch seconds), 50 a page.
     */
    static MockResponse chatRecords(Request req) {
        LiveRoomState s = state(req);
        LiveRoomState.Room room = s.room(intOf(req.field("subclass_id"), 0));
        if (room == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        long max = intOf(req.field("max_chat_at"), Integer.MAX_VALUE);
        List<LiveRoomState.Message> found = new ArrayList<>();
        for (LiveRoomState.Message m : room.messages) {
            if (m.message_type != 4 && m.created_at <= max) {
                found.add(m);
            }
        }
        return chatPage(s, found, intOf(req.field("current_page"), 1));
    }

    /**
     * POST v1/Chat/create (form or multipart: subclass_id, message, type text|emotion|image,
     * relative_time, is_question, is_web): records a chat message of the user in the subclass.
     */
    static MockResponse createChat(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState s = state(req);
        Map<String, String> fields = req.form("subclass_id") != null ? null : multipartFields(req);
        String subclassId = fields == null ? req.form("subclass_id") : fields.get("subclass_id");
        String message = fields == null ? req.form("message") : fields.get("message");
        String type = fields == null ? req.form("type") : fields.get("type");
        String relative = fields == null ? req.form("relative_time") : fields.get("relative_time");
        String question = fields == null ? req.form("is_question") : fields.get("is_question");
        LiveRoomState.Room room = s.room(intOf(subclassId == null ? "" : subclassId, 0));
        if (room == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        if (message == null || message.isEmpty()) {
            return Backend.json(Backend.error("消息不能为空"));
        }
        int messageType = "image".equals(type) ? 3 : "emotion".equals(type) ? 2 : 1;
        LiveRoomState.Message m = s.addMessage(room, 1, messageType, intOf(question == null ? "" : question, 0), user, message);
        if (relative != null) {
            m.relative_time = intOf(relative, (int) m.relative_time);
        }
        return Backend.json(Backend.ok());
    }

    private static MockResponse chatPage(LiveRoomState s, List<LiveRoomState.Message> found, int current) {
        int pageSize = 50;
        int pages = Math.max(1, (found.size() + pageSize - 1) / pageSize);
        int page = Math.min(Math.max(1, current), pages);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            LiveRoomState.Message m = found.get(i);
            JsonObject c = new JsonObject();
            c.addProperty("chat_at", m.created_at);
            c.addProperty("head_icon", m.head_icon);
            c.addProperty("message", m.message);
            c.addProperty("nickname", m.nickname);
            c.addProperty("relative_time", m.relative_time);
            c.addProperty("role", m.role);
            c.addProperty("subclass_id", m.subclass_id);
            c.addProperty("type", m.message_type == 3 ? "image" : m.message_type == 2 ? "emotion" : "text");
            c.addProperty("user_id", intOf(m.user_id, 0));
            c.addProperty("is_question", m.is_question);
            items.add(c);
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        o.addProperty("current", page);
        o.addProperty("total_pages", pages);
        o.addProperty("server_time", s.now());
        return Backend.json(o);
    }

    /** GET cdn/json/express.json: the emoji list (bean.live.Expression). */
    static MockResponse expressions(Request req) {
        String[] names = {"微笑", "大笑", "鼓掌", "点赞", "疑问", "加油", "再见", "爱心"};
        JsonArray list = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("key", "[" + names[i] + "]");
            e.addProperty("url", "https://static.liveclass.example/expression/" + (i + 1) + ".gif");
            list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("expression", list);
        return Backend.json(o);
    }

    /** GET v1/Subclass/getCourseware (subclass_id): whether the subclass has an outline, and its page. */
    static MockResponse courseware(Request req) {
        if (user(req) == null) {
            return notLogin();
        }
        int subclassId = intOf(req.field("subclass_id"), 0);
        boolean has = state(req).courseware.containsKey(subclassId);
        JsonObject o = Backend.ok();
        o.addProperty("hasCourseware", has);
        if (has) {
            String url = "http://" + hostAndPort(req) + "/courseware/" + subclassId + ".html";
            JsonObject c = new JsonObject();
            c.addProperty("subclass_id", String.valueOf(subclassId));
            c.addProperty("courseware", url);
            o.add("courseware", c);
            o.addProperty("courseware_url", url);
        }
        return Backend.json(o);
    }

    /** GET courseware/{subclass_id}.html: the outline page. */
    static MockResponse coursewarePage(Request req) {
        String html = state(req).courseware.get(intOf(req.param("file").replace(".html", ""), 0));
        if (html == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    // ---- questions (答疑) ----

    private static JsonObject issueJson(LiveRoomState.Issue i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(i.id));
        o.addProperty("subclass_id", String.valueOf(i.subclass_id));
        o.addProperty("asked_id", i.asked_id);
        o.addProperty("issue", i.issue);
        o.addProperty("asked_at", String.valueOf(i.asked_at));
        o.addProperty("answer", i.answer == null ? "" : i.answer);
        o.addProperty("answer_id", i.answer_id == null ? "" : i.answer_id);
        o.addProperty("andswer_at", String.valueOf(i.answer == null ? i.asked_at : i.answer_at));
        o.addProperty("state", i.answer == null ? "0" : "1");
        return o;
    }

    private static JsonObject issuesAnswer(LiveRoomState s, int subclassId) {
        JsonArray list = new JsonArray();
        for (LiveRoomState.Issue i : s.issues(subclassId)) {
            list.add(issueJson(i));
        }
        JsonObject o = Backend.ok();
        o.add("issues", list);
        return o;
    }

    /** POST v1/Issue/submit (subclass_id, issue): asks a question; only in a class one may watch. */
    static MockResponse submitIssue(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState s = state(req);
        int subclassId = intOf(req.field("subclass_id"), 0);
        String issue = req.field("issue");
        if (s.room(subclassId) == null) {
            return Backend.json(Backend.error("课程不存在"));
        }
        if (!mayWatch(req, user, subclassId)) {
            return Backend.json(Backend.error("Did not order this class"));
        }
        if (issue == null || issue.trim().isEmpty()) {
            return Backend.json(Backend.error("问题不能为空"));
        }
        s.addIssue(subclassId, user.user_id, issue.trim());
        return Backend.json(issuesAnswer(s, subclassId));
    }

    /** POST v1/Issue/getIssues (subclass_id): the questions asked in the subclass. */
    static MockResponse getIssues(Request req) {
        if (user(req) == null) {
            return notLogin();
        }
        return Backend.json(issuesAnswer(state(req), intOf(req.field("subclass_id"), 0)));
    }

    // ---- quiz ----

    /** The LiveQuestion JSON, with the user's answer when userId is given. */
    static JsonObject questionJson(LiveRoomState.Question q, String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("class_id", q.class_id);
        o.addProperty("subclass_id", q.subclass_id);
        o.addProperty("type", q.type);
        o.addProperty("sub_type", q.sub_type);
        o.addProperty("title", q.title);
        o.add("options", Backend.GSON.toJsonTree(q.options));
        o.addProperty("is_stop", q.stop_at > 0 ? 1 : 0);
        o.addProperty("created_at", q.created_at);
        o.addProperty("stop_at", q.stop_at);
        int right = 0;
        Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (List<String> a : q.answers.values()) {
            if (q.type == 1 && sameAnswer(a, q.right_answer)) {
                right++;
            }
            counts.merge(String.join(",", a), 1, Integer::sum);
        }
        JsonArray answerCount = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("answer", e.getKey());
            c.addProperty("count", e.getValue());
            answerCount.add(c);
        }
        o.add("answer_count", answerCount);
        o.add("all_answer_count", answerCount.deepCopy());
        o.addProperty("right_count", right);
        o.addProperty("submit_count", q.answers.size());
        if (userId != null) {
            List<String> mine = q.answers.get(userId);
            JsonObject ua = new JsonObject();
            ua.addProperty("answered", mine != null);
            ua.add("answer", Backend.GSON.toJsonTree(mine == null ? new ArrayList<String>() : mine));
            ua.add("right_answer", Backend.GSON.toJsonTree(mine == null ? new ArrayList<String>() : q.right_answer));
            ua.addProperty("is_right", mine != null && sameAnswer(mine, q.right_answer));
            o.add("user_answer", ua);
        }
        return o;
    }

    private static boolean sameAnswer(List<String> a, List<String> b) {
        return new java.util.HashSet<>(a).equals(new java.util.HashSet<>(b)) && !b.isEmpty();
    }

    /** GET v1/roomquestion/currentQuestion (subclass_id): the open question of the class, or none. */
    static MockResponse currentQuestion(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return Backend.json(Backend.error2("NotLogin"));
        }
        LiveRoomState s = state(req);
        LiveRoomState.Room room = s.room(intOf(req.field("subclass_id"), 0));
        JsonObject o = Backend.ok2();
        if (room != null && room.currentQuestion != null) {
            LiveRoomState.Question q = s.questions.get(room.currentQuestion);
            if (q != null && q.stop_at == 0) {
                o.add("data", questionJson(q, user.user_id));
            }
        }
        return Backend.json(o);
    }

    /** GET v1/roomquestion/userSeeQuestion (question_id): records that the user saw the question. */
    static MockResponse userSeeQuestion(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return Backend.json(Backend.error2("NotLogin"));
        }
        LiveRoomState.Question q = state(req).questions.get(intOf(req.field("question_id"), 0));
        if (q == null) {
            return Backend.json(Backend.error2("题目不存在"));
        }
        q.seen.add(user.user_id);
        return Backend.json(Backend.ok2());
    }

    /**
     * POST v1/roomquestion/submitAnswer (JSON {type, question_id, answer:[...]}): stores the
     * user's answer once, while the question is open; answers whether it is right.
     */
    static MockResponse submitAnswer(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return Backend.json(Backend.error2("NotLogin"));
        }
        JsonElement json = req.json();
        if (json == null || !json.isJsonObject()) {
            return Backend.json(Backend.error2("参数错误"));
        }
        JsonObject body = json.getAsJsonObject();
        LiveRoomState.Question q = state(req).questions.get(body.has("question_id") ? body.get("question_id").getAsInt() : 0);
        if (q == null) {
            return Backend.json(Backend.error2("题目不存在"));
        }
        List<String> answer = new ArrayList<>();
        if (body.has("answer") && body.get("answer").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("answer")) {
                answer.add(e.getAsString());
            }
        }
        if (answer.isEmpty()) {
            return Backend.json(Backend.error2("请选择答案"));
        }
        if (q.stop_at > 0) {
            return Backend.json(Backend.error2("答题已结束"));
        }
        if (q.answers.containsKey(user.user_id)) {
            return Backend.json(Backend.error2("已经提交过答案"));
        }
        q.answers.put(user.user_id, answer);
        JsonObject data = new JsonObject();
        data.addProperty("is_right", q.type == 1 && sameAnswer(answer, q.right_answer));
        data.add("answer", Backend.GSON.toJsonTree(answer));
        data.add("right_answer", Backend.GSON.toJsonTree(q.right_answer));
        JsonObject o = Backend.ok2();
        o.add("data", data);
        return Backend.json(o);
    }

    // ---- gifts ----

    /** GET v1/Liveroomgift/gifts: the gift catalog. */
    static MockResponse gifts(Request req) {
        JsonObject o = Backend.ok();
        o.add("data", Backend.GSON.toJsonTree(new ArrayList<>(state(req).gifts.values())));
        return Backend.json(o);
    }

    /** GET v1/Liveroomgift/getSwitch[?room_id]: the global, room and proton top-up switches. */
    static MockResponse giftSwitch(Request req) {
        LiveRoomState s = state(req);
        String roomId = req.field("room_id");
        LiveRoomState.Room room = roomId == null ? null : s.roomById(roomId);
        JsonObject data = new JsonObject();
        data.addProperty("global_switch", s.globalSwitch);
        data.addProperty("room_switch", room == null ? roomId == null : room.gift_switch);
        data.addProperty("proton_switch", s.protonSwitch);
        JsonObject o = Backend.ok();
        o.add("data", data);
        return Backend.json(o);
    }

    private static JsonArray statistics(LiveRoomState s, LiveRoomState.Room room) {
        JsonArray list = new JsonArray();
        for (LiveRoomState.Gift g : s.gifts.values()) {
            JsonObject i = new JsonObject();
            i.addProperty("code", g.code);
            i.addProperty("name", g.name);
            i.addProperty("num", room.giftCounts.getOrDefault(g.name, 0));
            list.add(i);
        }
        return list;
    }

    /**
     * POST v1/Liveroomgift/send (room_id, code, num): spends num times the gift's price from the
     * user's protons, counts the gift in the room and its ranking, and sends the gift to the room.
     */
    static MockResponse sendGift(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState s = state(req);
        LiveRoomState.Room room = s.roomById(req.field("room_id"));
        LiveRoomState.Gift gift = s.gifts.get(req.field("code"));
        int num = intOf(req.field("num"), 0);
        if (room == null) {
            return Backend.json(Backend.error("房间不存在"));
        }
        if (!s.globalSwitch || !room.gift_switch) {
            return Backend.json(Backend.error("礼物功能已关闭"));
        }
        if (gift == null) {
            return Backend.json(Backend.error("礼物不存在"));
        }
        if (num <= 0) {
            return Backend.json(Backend.error("请输入大于0的整数"));
        }
        Map<String, Integer> protons = AccountState.of(req.store()).protons;
        int balance = protons.getOrDefault(user.user_id, 0);
        int cost = gift.price * num;
        if (cost > balance) {
            return Backend.json(Backend.error("质子不足"));
        }
        protons.put(user.user_id, balance - cost);
        room.giftCounts.merge(gift.name, num, Integer::sum);
        room.contributions.merge(user.user_id, cost, Integer::sum);
        JsonObject data = new JsonObject();
        data.addProperty("code", gift.code);
        data.addProperty("send_user_id", user.user_id);
        data.addProperty("name", gift.name);
        data.addProperty("icon", gift.icon);
        data.addProperty("resource_svga", gift.resource_svga);
        data.addProperty("num", num);
        data.add("statistics", statistics(s, room));
        LiveRoomState.Message m = s.addMessage(room, 1, 4, 0, user, Backend.GSON.toJson(data));
        JsonObject obj = messageObj(m);
        obj.addProperty("Data", m.message);
        broadcast(s, room.room_id, obj);
        return Backend.json(Backend.ok());
    }

    /** GET v1/Liveroomgift/roomGift (room_id): how many of each gift the room received. */
    static MockResponse roomGift(Request req) {
        LiveRoomState s = state(req);
        LiveRoomState.Room room = s.roomById(req.field("room_id"));
        if (room == null) {
            return Backend.json(Backend.error("房间不存在"));
        }
        JsonObject data = new JsonObject();
        data.add("statistics", statistics(s, room));
        JsonObject o = Backend.ok();
        o.add("data", data);
        return Backend.json(o);
    }

    /**
     * GET v1/Liveroomgift/roomRanking (room_id): the top five contributors, and the asking user's
     * own row when ranked lower.
     */
    static MockResponse roomRanking(Request req) {
        Store.User user = user(req);
        LiveRoomState s = state(req);
        LiveRoomState.Room room = s.roomById(req.field("room_id"));
        if (room == null) {
            return Backend.json(Backend.error("房间不存在"));
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(room.contributions.entrySet());
        entries.removeIf(e -> e.getValue() <= 0);
        entries.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray data = new JsonArray();
        for (int i = 0; i < entries.size(); i++) {
            Map.Entry<String, Integer> e = entries.get(i);
            if (i < 5 || (user != null && user.user_id.equals(e.getKey()))) {
                Store.User u = req.store().user(e.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("rank", String.valueOf(i + 1));
                row.addProperty("user_id", e.getKey());
                row.addProperty("nickname", u == null ? "" : u.nickname);
                row.addProperty("head_icon", head(u));
                row.addProperty("proton", String.valueOf(e.getValue()));
                row.addProperty("room_id", room.room_id);
                data.add(row);
            }
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return Backend.json(o);
    }

    /**
     * POST v1/Protonpay/pay (number: fen, version, channel wx|alipay): an unpaid top-up order with
     * its Ping++ charge (never paid); code -1 while top-up is switched off. The order is also
     * known to v1/Charge/queryOrder (as an unpaid order of the charge service).
     */
    static MockResponse payProton(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState s = state(req);
        if (!s.protonSwitch) {
            return fail(-1, "质子充值停用");
        }
        int number = intOf(req.field("number"), 0);
        String channel = req.field("channel");
        if (number <= 0) {
            return Backend.json(Backend.error("请选择您要购买的质子数"));
        }
        if (!"wx".equals(channel) && !"alipay".equals(channel)) {
            return Backend.json(Backend.error("不支持的支付方式"));
        }
        LiveRoomState.ProtonOrder p = s.addProtonOrder(user.user_id, number, channel);
        BuyState.Order order = new BuyState.Order();
        order.order_no = p.order_no;
        order.user_id = user.user_id;
        order.state = 1;
        order.order_at = p.order_at;
        order.channel = channel;
        order.payment_no = "";
        order.total_price = number / 100;
        order.real_price = number / 100;
        BuyState.Sub sub = new BuyState.Sub();
        sub.order_no = p.order_no;
        sub.goods_id = "proton";
        sub.state = 1;
        sub.total_price = order.total_price;
        sub.real_price = order.real_price;
        order.subs.add(sub);
        BuyState.of(req.store()).orders.add(order);
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + p.order_no);
        charge.addProperty("object", "charge");
        charge.addProperty("created", p.order_at);
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("channel", channel);
        charge.addProperty("order_no", p.order_no);
        charge.addProperty("amount", number);
        charge.addProperty("currency", "cny");
        charge.addProperty("subject", "质子充值");
        charge.addProperty("body", "质子充值 " + number + " 个");
        // The credential carries only its object type, whereas a real Ping++ charge for the wx or
        // alipay channel carries that channel's payment parameters under credential, which the
        // Ping++ client needs to start a payment; so no payment can begin from this charge.
        JsonObject credential = new JsonObject();
        credential.addProperty("object", "credential");
        charge.add("credential", credential);
        JsonObject data = new JsonObject();
        data.addProperty("order_no", p.order_no);
        data.addProperty("order_at", p.order_at);
        data.addProperty("price", number);
        data.addProperty("time_expire", p.time_expire);
        JsonObject o = Backend.ok();
        o.add("chargeData", charge);
        o.add("data", data);
        return Backend.json(o);
    }

    /**
     * GET v1/Task/shareLive/{subclass_id}: the award for sharing a class, given once per user and
     * subclass (protons added); later shares answer no awards.
     */
    static MockResponse shareAward(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState s = state(req);
        JsonArray awards = new JsonArray();
        if (s.sharesRewarded.add(user.user_id + ":" + req.param("subclass_id"))) {
            AccountState.of(req.store()).protons.merge(user.user_id, s.shareAwardProton, Integer::sum);
            JsonObject a = new JsonObject();
            a.addProperty("id", 1);
            a.addProperty("subject", s.shareAwardSubject);
            a.addProperty("proton", s.shareAwardProton);
            a.addProperty("neutron", 0);
            a.addProperty("quark", 0);
            awards.add(a);
        }
        JsonObject o = Backend.ok();
        o.add("awards", awards);
        return Backend.json(o);
    }

    // ---- promotion pushes ----

    /** The MessageType23Data JSON of a push (classes with their cart state for the user). */
    static JsonObject pushJson(Store store, LiveRoomState.Push p, String userId) {
        LiveRoomState s = LiveRoomState.of(store);
        CourseState.SubClass sub = s.catalog().liveSubClass(p.subclass_id);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("type", p.type);
        o.addProperty("duration", p.duration);
        o.addProperty("point", p.point);
        o.addProperty("subclass_id", p.subclass_id);
        o.addProperty("class_id", sub == null ? 0 : sub.class_id);
        if (p.type == 1) {
            JsonArray classes = new JsonArray();
            CartState cart = CartState.of(store);
            for (String goodsId : p.goods_ids) {
                CourseState.LiveClass c = s.catalog().classByGoodsId(goodsId);
                if (c == null) {
                    continue;
                }
                JsonObject i = new JsonObject();
                i.addProperty("class_id", c.class_id);
                i.addProperty("goods_id", c.goods_id);
                i.addProperty("subject", c.subject);
                i.addProperty("price", c.price);
                i.addProperty("virtual_price", intOf(c.virtual_price == null ? "" : c.virtual_price, 0));
                i.addProperty("begin_at", c.begin_at);
                i.addProperty("end_at", c.end_at);
                i.addProperty("cart_exist", userId != null && cart.contains(userId, goodsId));
                classes.add(i);
            }
            o.add("class_list", classes);
        } else if (p.type == 2) {
            JsonArray links = new JsonArray();
            JsonObject l = new JsonObject();
            l.addProperty("title", p.title);
            l.addProperty("url", p.url);
            links.add(l);
            o.add("link", links);
        }
        return o;
    }

    /** GET v1/PushLive/getInfo (class_id, subclass_id, is_replay): the pushes made in the class. */
    static MockResponse pushInfo(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int subclassId = intOf(req.field("subclass_id"), 0);
        JsonArray list = new JsonArray();
        for (LiveRoomState.Push p : state(req).pushes.values()) {
            if (p.subclass_id == subclassId) {
                list.add(pushJson(req.store(), p, user.user_id));
            }
        }
        JsonObject o = Backend.ok();
        o.add("push_info", list);
        return Backend.json(o);
    }

    /** POST v1/PushLive/getById (id): one push. */
    static MockResponse pushById(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        LiveRoomState.Push p = state(req).pushes.get(intOf(req.field("id"), 0));
        if (p == null) {
            return Backend.json(Backend.error("推送不存在"));
        }
        JsonObject o = Backend.ok();
        o.add("push_info", pushJson(req.store(), p, user.user_id));
        return Backend.json(o);
    }

    // ---- teacher actions for tests ----

    /** A type 23 message (MessageType23Data in Data). */
    private static JsonObject type23(JsonObject data) {
        JsonObject obj = new JsonObject();
        obj.addProperty("MessageType", 23);
        obj.addProperty("UserId", "");
        obj.addProperty("Data", Backend.GSON.toJson(data));
        return obj;
    }

    /** Opens a quiz question in its class and sends it to the room (push type 3). */
    public static void publishQuestion(Backend b, int questionId) {
        synchronized (b.store()) {
            LiveRoomState s = LiveRoomState.of(b.store());
            LiveRoomState.Question q = s.questions.get(questionId);
            LiveRoomState.Room room = s.room(q.subclass_id);
            q.stop_at = 0;
            q.created_at = s.now();
            room.currentQuestion = q.id;
            JsonObject data = new JsonObject();
            data.addProperty("type", 3);
            data.addProperty("id", q.id);
            data.addProperty("subclass_id", q.subclass_id);
            data.addProperty("class_id", q.class_id);
            JsonArray question = new JsonArray();
            question.add(questionJson(q, null));
            data.add("question", question);
            broadcast(s, room.room_id, type23(data));
        }
    }

    /** Stops a quiz question and sends its answer statistics to the room (push type 4). */
    public static void stopQuestion(Backend b, int questionId) {
        synchronized (b.store()) {
            LiveRoomState s = LiveRoomState.of(b.store());
            LiveRoomState.Question q = s.questions.get(questionId);
            LiveRoomState.Room room = s.room(q.subclass_id);
            q.stop_at = s.now();
            if (room.currentQuestion != null && room.currentQuestion == q.id) {
                room.currentQuestion = null;
            }
            JsonObject data = new JsonObject();
            data.addProperty("type", 4);
            data.addProperty("id", q.id);
            data.addProperty("subclass_id", q.subclass_id);
            data.addProperty("class_id", q.class_id);
            JsonArray question = new JsonArray();
            question.add(questionJson(q, null));
            data.add("question", question);
            broadcast(s, room.room_id, type23(data));
        }
    }

    /** Announces a promotion push to the room of its class (the app fetches it by id). */
    public static void announcePush(Backend b, int pushId) {
        synchronized (b.store()) {
            LiveRoomState s = LiveRoomState.of(b.store());
            LiveRoomState.Push p = s.pushes.get(pushId);
            JsonObject data = pushJson(b.store(), p, null);
            broadcast(s, s.room(p.subclass_id).room_id, type23(data));
        }
    }

    /** The teacher answers a question asked in class. */
    public static void answerIssue(Backend b, int issueId, String answer) {
        synchronized (b.store()) {
            LiveRoomState s = LiveRoomState.of(b.store());
            for (LiveRoomState.Issue i : s.issues) {
                if (i.id == issueId) {
                    i.answer = answer;
                    i.answer_id = "10002";
                    i.answer_at = s.now();
                }
            }
        }
    }

    /**
     * Mutes or unmutes a user (userId) or the whole room (userId null) and tells the room
     * (MessageType 19, Status 1 may talk, 0 muted).
     */
    public static void mute(Backend b, int subclassId, String userId, boolean muted) {
        synchronized (b.store()) {
            LiveRoomState s = LiveRoomState.of(b.store());
            LiveRoomState.Room room = s.room(subclassId);
            JsonObject obj = new JsonObject();
            obj.addProperty("MessageType", 19);
            obj.addProperty("Status", muted ? 0 : 1);
            if (userId == null) {
                room.muted = muted;
                obj.addProperty("IsAll", 1);
                obj.addProperty("UserId", "");
                obj.addProperty("UserName", "全员");
            } else {
                if (muted) {
                    room.mutedUsers.add(userId);
                } else {
                    room.mutedUsers.remove(userId);
                }
                Store.User u = b.store().user(userId);
                obj.addProperty("IsAll", 0);
                obj.addProperty("UserId", userId);
                obj.addProperty("UserName", u == null ? "" : u.nickname);
            }
            broadcast(s, room.room_id, obj);
        }
    }

    /** Gives a user protons in class and tells the room (MessageType 24 {title, number}). */
    public static void awardProtons(Backend b, int subclassId, String userId, String title, int number) {
        synchronized (b.store()) {
            LiveRoomState s = LiveRoomState.of(b.store());
            AccountState.of(b.store()).protons.merge(userId, number, Integer::sum);
            JsonObject data = new JsonObject();
            data.addProperty("title", title);
            data.addProperty("number", number);
            JsonObject obj = new JsonObject();
            obj.addProperty("MessageType", 24);
            obj.addProperty("UserId", userId);
            obj.addProperty("Data", Backend.GSON.toJson(data));
            for (LiveRoomState.Connection c : s.membersOfRoom(s.room(subclassId).room_id)) {
                if (userId.equals(c.user_id)) {
                    deliver(c, obj);
                }
            }
        }
    }
}
