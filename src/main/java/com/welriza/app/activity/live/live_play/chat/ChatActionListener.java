/*
 * Callback that receives a chat action string tagged @NotNull, together with an int token.
 */
package com.welriza.app.activity.live.live_play.chat;

import org.jetbrains.annotations.NotNull;

public interface ChatActionListener {

    void onChatAction(@NotNull String chatAction, int token);
}
