/*
 * Plain holder of a chat sender: display name, avatar, role, message type and user_id. name,
 * avatar, role and type have both getters and setters. user_id can only be set through this class,
 * which has no getter for it.
 */
package com.welriza.app.bean.chat;

/**
 * Sender of a chat message. role is "teacher" or ""; type is "question", "chat" or "expression".
 */
public class ZXChatUserInfo {
    private String name;
    private String avatar;
    private String role;
    private String type;
    private String user_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
