/*
 * Receives room join results from the IM service and copies them into the fragment's joined-room
 * flag. Unlike messages, this is set directly rather than through the chat handler.
 */
package com.welriza.app.activity.live.live_play.chat;

import android.os.RemoteException;

import com.welriza.app.IRoomCallback;

class RoomCallback extends IRoomCallback.RoomStatusStub {
    public final ChatServiceConnection connection;

    public RoomCallback(ChatServiceConnection chatServiceConnection) {
        connection = chatServiceConnection;
    }

    @Override
    public void onJoinRoom(boolean isEnter) throws RemoteException {
        LiveChatFrag.setJoinedRoom(connection.frag, isEnter);
    }
}
