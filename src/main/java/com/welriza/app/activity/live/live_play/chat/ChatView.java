/*
 * Screen-side operations the chat logic calls: refreshing and clearing messages, the input panel,
 * scrolling, live end, danmu, gift messages and playback position.
 */
package com.welriza.app.activity.live.live_play.chat;

import com.welriza.app.activity.live.live_play.danmu.DanmuController;
import com.welriza.app.bean.chat.ZXChatGiftMessage;

public interface ChatView {

    void refreshMessages();

    void hideInputPanel();

    void showInputPanel();

    void scrollToBottom();

    void clearMessages();

    void onLiveEnd();

    void addDanmu(String message, DanmuController.DanmuType type);

    void showGiftMessage (ZXChatGiftMessage zxChatGiftMessage);

    long getPlaybackPosition();
}
