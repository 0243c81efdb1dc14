/*
 * Drives the live-room chat end to end against the test backend. One side is a student screen
 * opened through the shared base. The other is a raw second client that signs in over HTTP and
 * joins the same room over a websocket. Text typed on the screen must reach that client's received
 * list, and text the client posts through the push route must appear on the screen. The remaining
 * tests check the refusal toasts for text that is too long, repeated text, a muted room and a
 * replay. Every wait goes through waitInRoom, so started services are delivered and the main
 * looper advances while the test polls.
 */
package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.backend.LiveRoomState;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.Buffer;
import okio.ByteString;

import org.junit.Test;

/** The live chat, over the chat service's websocket to the backend's room. */
public class LiveChatTest extends LiveRoomTestBase {

    /** Another user in the same room: the teacher's own client, speaking goim over a websocket. */
    private class OtherClient extends WebSocketListener {
        final OkHttpClient http = new OkHttpClient();
        /**
         * Written from OkHttp's websocket thread in onMessage and read from the test thread, hence
         * the copy-on-write list.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        final String token;
        final String room;

        /**
         * Signs in as a second seeded account and keeps the returned tokenValue. The websocket is
         * opened with this instance as its listener, so onMessage handles everything the server
         * sends from then on.
         */
        OtherClient(String room) throws Exception {
            this.room = room;
            String body = http.newCall(new Request.Builder().url(backend.url() + "v1/Auth/access")
                    .post(new FormBody.Builder().add("mobile", "13800000002").add("password", "654321").build())
                    .build()).execute().body().string();
            token = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("tokenValue").getAsString();
            http.newWebSocket(new Request.Builder().url(backend.url().replace("http", "ws") + "sub")
                    .header("Cookie", "Authorization=" + token).build(), this);
        }

        private ByteString packet(int op, String body) {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            return new Buffer().writeInt(16 + b.length).writeShort(16).writeShort(1).writeInt(op).writeInt(1).write(b).readByteString();
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            // Copies the frame into a buffer and reads the header fields in the order packet
            // writes them; only the operation is kept.
            Buffer b = new Buffer().write(bytes);
            try {
                b.readInt();
                b.readShort();
                b.readShort();
                int op = b.readInt();
                b.readInt();
                // An operation-8 packet is answered with an operation-12 packet naming the room;
                // the first test then waits for the room to count two members.
                if (op == 8) {
                    socket.send(packet(12, "1://" + room));
                } else if (op == 9) {
                    // Skips 16 more bytes, the header size that packet writes, and keeps the rest
                    // as the UTF-8 message text.
                    b.skip(16);
                    received.add(b.readUtf8());
                }
            } catch (java.io.EOFException e) {
                // onMessage cannot throw a checked exception, so a frame shorter than its header
                // surfaces as an unchecked one.
                throw new IllegalStateException(e);
            }
        }

        void say(String text) throws Exception {
            // Posts the text through the backend's room push route, which takes the token as a
            // ZX_SESSION cookie while the websocket took it as Authorization.
            http.newCall(new Request.Builder()
                    .url(backend.url() + "v1/push/room?operation=2&type=1&room=" + room + "&message_type=1&is_question=0&role=1")
                    .header("Cookie", "ZX_SESSION=" + token)
                    .post(new FormBody.Builder().add("msg", text).build()).build()).execute().close();
        }
    }

    private int membersOf(String room) {
        // Locks the store object while reading, as the other store accesses in these tests do.
        synchronized (backend.store()) {
            return LiveRoomState.of(backend.store()).membersOfRoom(room).size();
        }
    }

    private void type(LivePlayActivity a, String text) {
        // Opens the input bar through the chat entry, then fills the comment field and sends it as
        // a user would.
        a.findViewById(R.id.ll_chat).performClick();
        ((EditText) a.findViewById(R.id.layout_input).findViewById(R.id.et_comment)).setText(text);
        a.findViewById(R.id.layout_input).findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aMessageReachesTheOthersInTheRoomBothWays() throws Exception {
        LivePlayActivity a = openLiveClass();
        OtherClient teacher = new OtherClient("510101");
        // Two members: the student entered by openLiveClass and the teacher's socket.
        waitInRoom(() -> membersOf("510101") == 2);

        type(a, "老师这道题怎么做");
        waitInRoom(() -> !teacher.received.isEmpty());
        // The teacher receives the message as JSON carrying the text and the sender's nickname.
        JsonObject got = JsonParser.parseString(teacher.received.get(0)).getAsJsonObject();
        assertEquals("老师这道题怎么做", got.get("Message").getAsString());
        assertEquals("小明", got.get("NickName").getAsString());
        waitInRoom(() -> shows(a, "老师这道题怎么做"));

        teacher.say("先画受力分析图");
        waitInRoom(() -> shows(a, "先画受力分析图"));
    }

    @Test
    public void tooLongAndRepeatedMessagesAreNotSent() {
        LivePlayActivity a = openLiveClass();
        StringBuilder longText = new StringBuilder();
        // 141 characters, one over the limit the toast states; the 140-character substring sent
        // next is accepted.
        for (int i = 0; i < 141; i++) {
            longText.append('字');
        }
        type(a, longText.toString());
        assertEquals("每次发言字数不能超过 140 字，请减少发言字数", toast());
        type(a, longText.substring(1));
        waitInRoom(() -> shows(a, longText.substring(1)));

        type(a, "老师好");
        waitInRoom(() -> shows(a, "老师好"));
        // The same text right after it was shown counts as a repeat and is refused with a toast,
        // checked at once without waiting.
        type(a, "老师好");
        assertEquals("请勿发送重复消息", toast());
    }

    @Test
    public void aMutedRoomRefusesTheMessage() {
        LivePlayActivity a = openLiveClass();
        synchronized (backend.store()) {
            // Mutes the room in the backend after the student has entered it, so only the send is
            // refused.
            LiveRoomState.of(backend.store()).room(10101).muted = true;
        }
        type(a, "老师好");
        waitInRoom(() -> "全员禁言！".equals(toast()));
        assertFalse(shows(a, "老师好"));
    }

    @Test
    public void nobodySpeaksDuringAReplay() {
        signInStudent();
        enroll("10001", 10401);
        // Subclass 10401 of class 104 is a replay with stored chat; the student is enrolled first
        // so the room opens.
        LivePlayActivity a = open(LivePlayActivity.class,
                LivePlayActivity.createIntent(App.getInstance(), "104", "10401", 0, false, true, false));
        waitInRoom(() -> shows(a, "这里没听懂"));
        type(a, "老师好");
        waitInRoom(() -> "回放期间不能发言".equals(toast()));
    }
}
