package com.welriza.app.bean.chat;

/**
 * Proton notice (IM message type 24): a title and the number of protons.
 */
public class ZXChatProtonMessage extends ZXChatMessage {
    private String title;
    private int number;

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }
}
