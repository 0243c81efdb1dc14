/*
 * Connects the live chat fragment to a remote IM service over a binder. When the service connects,
 * the fragment is marked bound, the binder is wrapped as the chat service, and room and message
 * callbacks are registered on it. When it disconnects, the bound flag, the service reference and
 * the joined-room flag are all cleared. The Gson instance made here is read by message dispatch
 * tasks through the static getter.
 */
package com.welriza.app.activity.live.live_play.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.welriza.app.IMAidlInterface;
import com.google.gson.Gson;

class ChatServiceConnection implements ServiceConnection {

    public final LiveChatFrag frag;
    private Gson gson;

    public ChatServiceConnection(LiveChatFrag frag) {
        this.frag = frag;
    }

    public static Gson getGson(ChatServiceConnection connection) {
        return connection.gson;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LiveChatFrag.setBound(frag, true);
        // The Gson is created before either callback is registered, so any message that arrives
        // through the callbacks finds it already set.
        gson = new Gson();
        LiveChatFrag.setImService(frag, IMAidlInterface.RemoteChatService.asInterface(service));

        MsgCallback msgCallback = new MsgCallback(this);
        RoomCallback roomCallback = new RoomCallback(this);
        // If registration throws RemoteException, the trace is printed, but the fragment stays
        // marked bound and keeps the service reference.
        try {
            //注册消息接收回调
            LiveChatFrag.getImService(frag).registerJoinRoomListener(roomCallback);
            LiveChatFrag.getImService(frag).registerCallback(msgCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        LiveChatFrag.setBound(frag, false);
        LiveChatFrag.setImService(frag, null);
        // Room membership is reset here because the room status callback lives on the lost
        // service.
        LiveChatFrag.setJoinedRoom(frag, false);

    }
}
