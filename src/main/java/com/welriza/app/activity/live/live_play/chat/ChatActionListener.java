/*
 * Callback that receives a chat action string tagged @TrackedClick, together with an int token.
 */
package com.welriza.app.activity.live.live_play.chat;

import v4.TrackedClick;

public interface ChatActionListener {

    void onChatAction(@TrackedClick String chatAction, int token);
}
