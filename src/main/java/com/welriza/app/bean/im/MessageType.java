/*
 * Holds one public MessageType number, reachable directly or through its getter and setter.
 */
package com.welriza.app.bean.im;

public class MessageType {
    public int MessageType;

    public int getMessageType() {
        return MessageType;
    }

    public void setMessageType(int messageType) {
        MessageType = messageType;
    }
}
