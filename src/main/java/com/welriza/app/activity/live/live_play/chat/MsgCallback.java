/*
 * Receives raw IM messages from the remote service and logs each one. It then posts a
 * MessageDispatchTask to the fragment's chat handler, so parsing and UI work leave the binder
 * thread.
 */
package com.welriza.app.activity.live.live_play.chat;

import android.os.RemoteException;
import android.util.Log;

import com.welriza.app.IMMessageListener;

class MsgCallback extends IMMessageListener.Stub {
    public final ChatServiceConnection connection;

    public MsgCallback(ChatServiceConnection chatServiceConnection) {
        connection = chatServiceConnection;
    }

    @Override
    public void onMessage(String msg) throws RemoteException {
        Log.d("rowan", "onMsgReceived :" + msg);
        LiveChatFrag.getChatHandler(connection.frag).post(new MessageDispatchTask(this, msg));
    }


}
