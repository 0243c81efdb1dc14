/*
 * Keeps one OkHttp WebSocket to a chat server open inside a foreground service and exchanges
 * binary packets with a fixed 16-byte header over it. Callers start the service with connect,
 * join_room, quit_room or disconnect intents, and onStartCommand stores the url, cookie and room
 * in fields that connectSocket and sendRoomAction read later. SocketListener writes open, close
 * and failure results back into those fields and the state value, and decodes incoming packets,
 * handing chat text to the bound RemoteBinder. HeartbeatHandler runs a repeating loop on the main
 * looper that sends heartbeats and reconnects. The reason field records why the socket went away
 * and decides whether a close or failure schedules a reconnect.
 */
package com.welriza.app.activity.live.live_play.chat;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.welriza.app.IMAidlInterface;
import com.welriza.app.IMMessageListener;
import com.welriza.app.IRoomCallback;
import com.welriza.app.activity.live.live_play.LivePlayActivity;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.util.AppExitUtil;
import com.welriza.app.util.NetworkUtil;
import com.welriza.app.util.NotificationHelper;
import com.welriza.app.util.PreferenceUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import prefs.PrefKeys;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class ZhixinIMService extends Service {

    private final static String TAG = "ZhixinIMService";
    /**
     * Message codes for HeartbeatHandler: one code drives the repeating heartbeat loop and the
     * other makes a single connection attempt.
     */
    private final static int HEARTBEAT_WHAT = 50;
    private final static int RECONNECT_WHAT = 51;


    /**
     * Values reported through setState, getState and RemoteBinder.getCount.
     */
    public static final int STATE_CONNECTED = 1000;
    public static final int STATE_CONNECTING = 1001;
    public static final int STATE_DISCONNECTED = 1002;
    public static final int STATE_RETRYING = 1003;
    private WebSocket webSocket;
    private HeartbeatHandler handler;
    /**
     * Heartbeat period in seconds; HeartbeatHandler multiplies it by 1000, so the default of 5
     * gives a 5000 ms delay.
     */
    private int heartbeatInterval = 5;

    /**
     * Why the socket is down: 0 means no reason is recorded and a reconnect is allowed, 1 means
     * the network was lost, 2 means the server sent a kick, 3 means disconnectSocket ran.
     * onFailure returns early for any non-zero value, and connectSocket resets it to 0.
     */
    private int reason = 0;

    /**
     * True from the moment a connection is requested until onOpen or onFailure runs, so
     * connectSocket cannot start a second attempt while the first is still pending.
     */
    private volatile boolean connecting;

    private int state = STATE_DISCONNECTED;

    private String url;
    private String authCookie;
    private String roomId;
    private int liveType;

    private StateListener stateListener;
    private MessageListener messageListener;
    private FinishListener finishListener;

    private RemoteBinder binder;

    /**
     * On Android 8.0 and later the service is started with startForegroundService, which is why
     * both onCreate and onStartCommand call startForeground.
     */
    public static void startServiceCompat(Context context, Intent intent){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            //8.0以上版本
            context.startForegroundService(intent);
        }else{
            context.startService(intent);
        }
    }


    /**
     * Each static starter sends one intent to the service; the action string and extra keys must
     * match the ones onStartCommand reads.
     */
    public static void startConnect(Context context,String url,String auth) {
        Intent intent = new Intent(context, ZhixinIMService.class);
        intent.setAction("connect");
        intent.putExtra("ws_url", url);
        intent.putExtra("authCookie", auth);
        startServiceCompat(context,intent);
    }

    public static void startDisconnect(Context context) {
        Intent intent = new Intent(context, ZhixinIMService.class);
        intent.setAction("disconnect");
        startServiceCompat(context,intent);
    }

    public static void startJoinRoom(Context context,String url,String auth,String room,int liveType){
        Intent intent = new Intent(context, ZhixinIMService.class);
        intent.setAction("join_room");
        intent.putExtra("ws_url", url);
        intent.putExtra("authCookie", auth);
        intent.putExtra("roomId",room);
        intent.putExtra("liveType",liveType);
        startServiceCompat(context,intent);
    }

    /**
     * Leaving a room sends an empty room packet. roomId stays set until the server's room ack
     * arrives with an empty body.
     */
    public static void startQuitRoom(Context context){
        Intent intent = new Intent(context, ZhixinIMService.class);
        intent.setAction("quit_room");
        startServiceCompat(context,intent);
    }


    /**
     * Holds the service only through a WeakReference, so queued messages do not keep it alive.
     * Once the service is collected, messages are ignored and the loop stops rescheduling itself.
     */
    public static class HeartbeatHandler extends Handler {
        private WeakReference<ZhixinIMService> serviceRef;

        public HeartbeatHandler(ZhixinIMService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every later serviceRef.get() relies on this check, and the main looper runs this
            // method on a single thread.
            if (serviceRef == null || serviceRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case HEARTBEAT_WHAT:
                    Log.d(TAG, "心跳...");
                    // Without a socket, the loop reconnects only when the socket was lost with the
                    // network (reason 1) and the network is back. Clearing reason first means a
                    // single reconnect is queued rather than one on every tick.
                    if (serviceRef.get().webSocket == null) {
                        //网络断开的情况
                        if (serviceRef.get().reason == 1 && NetworkUtil.isNetworkAvailable(serviceRef.get())) {
                            serviceRef.get().reason = 0;
                            sendEmptyMessage(RECONNECT_WHAT);
                        }
                    } else {
                        serviceRef.get().sendHeartbeat();
                        // While in a room, if the top activity belongs to this app but is neither
                        // live play screen, an empty room packet leaves the room. If the top name
                        // is null or belongs to another app, the room is kept.
                        if (!TextUtils.isEmpty(serviceRef.get().roomId)) {
                            String topName = AppExitUtil.getTopActivityName(serviceRef.get());
                            if (topName != null && topName.startsWith(serviceRef.get().getPackageName()) &&
                                    !LivePlayActivity.class.getName().equals(topName) &&
                                    !LivePlayPadActivity.class.getName().equals(topName)
                            ) {
                                serviceRef.get().sendRoomAction(-10, "");
                            }
                        }

                    }
                    // The loop reschedules itself on every tick, whether or not a socket is open,
                    // until removeCallbacksAndMessages(null) clears it.
                    sendEmptyMessageDelayed(HEARTBEAT_WHAT, serviceRef.get().heartbeatInterval * 1000);
                    break;
                // Moves to STATE_RETRYING before the attempt; connectSocket then sets
                // STATE_CONNECTING only if it actually starts a connection.
                case RECONNECT_WHAT:
                    serviceRef.get().setState(STATE_RETRYING);
                    serviceRef.get().connectSocket();
                    break;
                default:
                    break;
            }
        }
    }

    public class LocalBinder extends Binder {
        public ZhixinIMService getService() {
            return ZhixinIMService.this;
        }
    }


    /**
     * The binder returned from onBind. It keeps one room callback and one message listener, and
     * each register call replaces the previous one.
     */
    public class RemoteBinder extends IMAidlInterface.RemoteChatService {

        private IRoomCallback callback;

        private IMMessageListener dataCallback;

        /**
         * Forwards a room ack to the registered callback. A RemoteException from the other process
         * is logged and does not stop the caller.
         */
        public void notifyRoomState(boolean joined) {
            if (callback != null) {
                try {
                    callback.onJoinRoom(joined);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() throws RemoteException {
            return ZhixinIMService.this.getState();
        }

        /**
         * getCount returns the connection state constant, not a count.
         */
        @Override
        public void registerJoinRoomListener(IRoomCallback callback) throws RemoteException {
            this.callback = callback;
        }

        @Override
        public void registerCallback(IMMessageListener listener) throws RemoteException {
            this.dataCallback = listener;
        }

        /**
         * Without a registered listener, incoming messages are dropped.
         */
        public void dispatchMessage(String data) {
            if (dataCallback != null) {
                try {
                    dataCallback.onMessage(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Every state change passes through here so the optional StateListener sees it.
     */
    private void setState(int state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onState(state);
        }
    }

    /**
     * Receives socket events and inbound packets, and updates the service's webSocket, connecting,
     * state and reason fields.
     */
    public class SocketListener extends WebSocketListener {


        /**
         * Size of the outer packet header. The multi-message branch uses it to skip that header
         * before reading inner packets.
         */
        private int headerLength = 16;

        private int messageCount = 0;

        private SocketListener() {
        }

        /**
         * messageCount only feeds the log. Delivery depends on onBind having created the binder.
         */
        private void deliverMessage(String message) {
            Log.d(TAG, "onMessageReceived: " + message);
            messageCount++;
            Log.d(TAG, "onMessageReceived: " + messageCount);

            if (binder != null) {
                binder.dispatchMessage(message);
            }
        }

        /**
         * Clearing webSocket makes sendPacket a no-op and lets connectSocket open a new socket.
         */
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed: code=" + code + ", reason=" + reason);

            ZhixinIMService.this.webSocket = null;

            setState(STATE_DISCONNECTED);
        }

        /**
         * Answers the server's close with code 1000 and drops the socket. A reconnect is queued
         * for 5 seconds later only when no reason is recorded, so a kick or a user disconnect does
         * not reopen it.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosing: code=" + code + ", reason=" + reason);

            webSocket.close(1000, null);
            ZhixinIMService.this.webSocket = null;

            setState(STATE_DISCONNECTED);
            if (ZhixinIMService.this.reason == 0) {
                handler.sendEmptyMessageDelayed(RECONNECT_WHAT, 1000 * 5);
            }
        }

        /**
         * Clears connecting so a later connectSocket can try again.
         */
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connecting = false;
            ZhixinIMService.this.webSocket = null;

            setState(STATE_DISCONNECTED);

            if (null != t && null != response) {
                t.printStackTrace();
                Log.d(TAG, String.format("onFailure: %s ; %s", t.getMessage(), response.toString()));
            } else if (null != t) {
                t.printStackTrace();
                Log.d(TAG, String.format("onFailure: %s", t.getMessage()));
            }

            Log.d(TAG, "failure reason = " + reason);

            // Any recorded reason stops the retry here: the network case waits for
            // HeartbeatHandler, and a kick or user disconnect stays down.
            if (reason == 1) {//网络断开的情况
                return;
            }

            if (reason == 2) {//用户被踢的情况
                return;
            }

            if (reason == 3) {//主动断开的情况
                return;
            }


            // If the network itself is gone, marking reason 1 hands recovery to HeartbeatHandler.
            // Otherwise a retry is queued 5 seconds later.
            if (!NetworkUtil.isNetworkAvailable(ZhixinIMService.this)) {//网络断开的情况
                reason = 1;
                return;
            }
            handler.sendEmptyMessageDelayed(RECONNECT_WHAT, 1000 * 5);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage 1 : " + text);
        }

        /**
         * The socket is stored only once it is open, and a fresh heartbeat tick is sent right
         * away.
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen : ");
            connecting = false;
            ZhixinIMService.this.webSocket = webSocket;

            setState(STATE_CONNECTED);

            scheduleHeartbeat();

        }


        /**
         * Decodes one frame. Header fields are read at offsets 0, 4, 6, 8 and 12 with widths 4, 2,
         * 2, 4 and 4 bytes, the same layout sendPacket writes. Any exception during decoding is
         * logged and the frame is dropped.
         */
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes2) {
            Log.d(TAG, "onMessage 2 : ");
            if (null == bytes2) {
                return;
            }
            try {
                byte[] data = bytes2.toByteArray();
                //包头
                int packageLength = (int) PacketCodec.readField(data, 0, 4);
                int headerLength = (int) PacketCodec.readField(data, 4, 2);
                int ver = (int) PacketCodec.readField(data, 6, 2);
                int op = (int) PacketCodec.readField(data, 8, 4);
                //包体
                int bodyLength = packageLength - headerLength;
                byte[] body = PacketCodec.copyBytes(data, bodyLength);
                String message = new String(body).trim();
                int seq = (int) PacketCodec.readField(data, 12, 4);
                Log.d(TAG, String.format("onMessage: packageLength=%s, headerLength=%s, ver=%s, op=%s, seq=%s, data=%s",
                        packageLength, headerLength, ver, op, seq, message));
                if (OP_HEARTBEAT_NEXT == op) {

                } else if (OP_M_NEXT == op) {
                    // On this opcode the stored liveType and roomId are sent, which is how a room
                    // requested before the socket opened gets joined.
                    sendRoomAction(liveType, roomId);
                } else if (OP_MM_NEXT == op) {
                    // The frame carries a batch of inner packets after the outer header. Example:
                    // a 16-byte outer header followed by one inner packet of length 26 with a
                    // 16-byte header gives a 10-byte body at offsets 32 to 41, and the next read
                    // starts at 42.
                    int loffset = this.headerLength;
                    while (loffset < data.length) {
                        int packLen = (int) PacketCodec.readField(data, loffset, 4);
                        // headerLength here is the outer header length read from this frame.
                        // Stopping on a length that is zero, shorter than that header, or longer
                        // than the remaining bytes keeps the loop from reading past the array or
                        // never advancing.
                        if (packLen <= 0 || packLen < headerLength || packLen > data.length - loffset) {
                            break;
                        }
                        byte[] bodyBody = PacketCodec.copyRange(data, loffset + (int) PacketCodec.readField(data, loffset + 4, 2), packLen - headerLength);
                        if (bodyBody != null) {
                            deliverMessage(new String(bodyBody));
                        }
                        loffset += packLen;
                    }
                } else if (OP_KICK == op) {
                    // After a kick, the service clears the heartbeat and reconnect messages and
                    // stops itself. Reason 2 keeps onFailure from retrying.
                    reason = 2;
                    handler.removeCallbacksAndMessages(null);
                    stopSelf();
                } else if (OP_ACK_ROOM == op) {
                    // A non-empty ack body means the room was joined. An empty body clears the
                    // stored room so the server's next reconnect opcode does not rejoin it.
                    if (bodyLength > 0) {
                        if (binder != null) {
                            binder.notifyRoomState(true);
                        }
                    } else {
                        roomId = "";
                        liveType = 0;
                        if (binder != null) {
                            binder.notifyRoomState(false);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private synchronized void connectSocket() {
        // Connecting is a no-op while a socket is held or the url or cookie is missing. webSocket
        // is assigned only in onOpen, so a connection that is still pending is tracked by
        // connecting.
        if (webSocket == null && !connecting && url != null) {
            if (authCookie != null) {
                setState(STATE_CONNECTING);
                //建立连接
                reason = 0;
                // Each attempt builds a new client with a 1-second read timeout and sends the
                // cookie as a request header.
                Request request = new Request.Builder()
                        .url(url)
                        .header("Cookie", authCookie)
                        .build();
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .readTimeout(1, TimeUnit.SECONDS)
                        .build();
                connecting = true;
                httpClient.newWebSocket(request, new SocketListener());
                // Shutting down the dispatcher's executor stops it from taking new work, while
                // work already submitted is still allowed to finish under
                // ExecutorService.shutdown.
                httpClient.dispatcher().executorService().shutdown();

                Log.d(TAG, String.format("connect : url=%s", url));
            }
        }
    }


    private synchronized void disconnectSocket() {
        try {
            if (webSocket != null) {
                // reason is set to 3 before cancel so that a failure reported for this socket does
                // not trigger a reconnect.
                reason = 3;
                webSocket.cancel();
                webSocket.close(1000, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            webSocket = null;
            // Removing every handler message also ends the heartbeat loop, and stopSelf ends the
            // service.
            handler.removeCallbacksAndMessages(null);
            stopSelf();
        }
    }

    private void sendHeartbeat() {
        sendPacket("", OP_HEARTBEAT);
    }

    private synchronized void sendRoomAction(int liveType, String roomId) {
        if (-10 == liveType) {
            sendPacket("", OP_ROOM);
        } else if (!TextUtils.isEmpty(roomId) && liveType != 0) {
            String body = liveType + "://" + roomId;
            sendPacket(body, OP_ROOM);
        }
    }

    /**
     * Opcodes in the header's op field: the first four are received, the next two are sent, and
     * the last is received.
     */
    private static final int OP_HEARTBEAT_NEXT = 3;
    private static final int OP_M_NEXT = 8;
    private static final int OP_MM_NEXT = 9;
    private static final int OP_ACK_ROOM = 13;
    private static final int OP_HEARTBEAT = 2;
    private static final int OP_ROOM = 12;
    private static final int OP_KICK = 20;

    /**
     * Sends nothing while no socket is open. Any exception is logged and the packet is lost.
     */
    private void sendPacket(String body, int action) {
        try {
            if (webSocket == null) {
                return;
            }
            byte[] bodyBytes = body.getBytes();
            int packetLen = bodyBytes.length + 16;
            byte[] header = new byte[16];
            int offset = 0;
            // Header written in order: total length (4 bytes), header length 16 (2), version 1
            // (2), opcode (4), sequence 1 (4).
            offset = PacketCodec.writeField(header, packetLen, offset, 4);
            offset = PacketCodec.writeField(header, 16L, offset, 2);
            offset = PacketCodec.writeField(header, 1L, offset, 2);
            offset = PacketCodec.writeField(header, action, offset, 4);
            offset = PacketCodec.writeField(header, 1L, offset, 4);
            byte[] joinPacket = PacketCodec.buildPacket(header, bodyBytes);
            ByteString bytes2 = ByteString.of(joinPacket);
            webSocket.send(bytes2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing any pending tick first keeps a single heartbeat loop, even when this runs from both
     * onCreate and onOpen.
     */
    private void scheduleHeartbeat() {
        handler.removeMessages(HEARTBEAT_WHAT);
        Message msg = handler.obtainMessage(HEARTBEAT_WHAT);
        msg.sendToTarget();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created and reused for every bind; SocketListener also uses it to deliver
        // messages.
        if (binder == null) {
            binder = new RemoteBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.init(getApplicationContext());
        // A startForegroundService call must be followed by startForeground, so on Android 8.0 and
        // later it is called here and again in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(getApplicationContext(), NotificationHelper.CHANNEL_ID).build();
            startForeground(1, notification);
        }
        // The stored interval is read only at creation, so a changed setting takes effect on the
        // next service start.
        heartbeatInterval = PreferenceUtil.getInt(getApplication(), PrefKeys.heartbeatInterval,5);
        handler = new HeartbeatHandler(this);
        // The loop starts before any socket exists; until one opens, each tick only checks for a
        // network-loss reconnect.
        scheduleHeartbeat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(getApplicationContext(), NotificationHelper.CHANNEL_ID).build();
            startForeground(1, notification);
        }
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {

                if ("connect".equals(action)) {
                    url = intent.getStringExtra("ws_url");
                    authCookie = intent.getStringExtra("authCookie");
                    connectSocket();
                    // START_REDELIVER_INTENT makes the system redeliver this intent if the process
                    // is killed, so url and cookie can be restored.
                    return START_REDELIVER_INTENT;
                } else if ("join_room".equals(action)) {
                    url = intent.getStringExtra("ws_url");
                    authCookie = intent.getStringExtra("authCookie");
                    roomId = intent.getStringExtra("roomId");
                    // A missing liveType extra is read as 1.
                    liveType = intent.getIntExtra("liveType", 1);
                    // With an open socket the room is sent at once. Otherwise the stored room is
                    // sent when the server sends the reconnect opcode after connecting.
                    if (webSocket != null) {
                        sendRoomAction(liveType, roomId);
                    } else {
                        connectSocket();
                    }
                    return START_REDELIVER_INTENT;
                } else if ("quit_room".equals(action)) {
                    // Without an open socket the leave request is dropped, and roomId stays set.
                    if (webSocket != null) {
                        sendRoomAction(-10, "");
                    }
                } else if ("disconnect".equals(action)) {
                    disconnectSocket();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns one of the STATE_ constants and starts as STATE_DISCONNECTED.
     */
    public int getState() {
        return state;
    }

    /**
     * setState is the only code that calls StateListener.
     */
    @Deprecated
    public interface StateListener {
        void onState(int state);
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }


    @Deprecated
    public interface MessageListener {
        void onMessage2(String message);
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }


    @Deprecated
    public interface FinishListener {
        void onFinish();
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

}
