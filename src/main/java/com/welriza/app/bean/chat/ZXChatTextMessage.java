package com.welriza.app.bean.chat;

/**
 * Text (type 1) or emotion (type 2) chat message.
 */
public class ZXChatTextMessage extends ZXChatMessage {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
