/*
 * Base chat message extended by the gift and image messages. It holds an id, a timestamp, a type
 * code, user info, an integer question marker and a message key, each with a plain getter and
 * setter. The no-argument constructor sets nothing, so numbers start at 0 and references at null.
 */
package com.welriza.app.bean.chat;

public class ZXChatMessage {

    private String msgId;
    private long timestamp;
    private int type;
    private ZXChatUserInfo userInfo;
    private int is_question;
    private String msgKey;

    public int getIs_question() {
        return is_question;
    }
    public void setIs_question(int is_question) {
        this.is_question = is_question;
    }


    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ZXChatUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ZXChatUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ZXChatMessage() {
    }
}
