/*
 * Models one chat message in a live session, with sender, timing and content fields. getMsgType
 * maps the free-form type string to the TYPE enum and falls back to TEXT for empty or unknown
 * values. isQuestion reads is_question as a flag where only 1 counts. getMessage replaces a null
 * message with an empty string and stores it.
 */
package com.welriza.app.bean.live_chat;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 直播聊天消息
 */
public class ChatMessage implements Serializable{



    /**
     * chat_at : 1568351898 //聊天时间
     * head_icon : //头像
     * message : 45625 //消息内容(elements)
     * nickname : //昵称
     * relative_time : 5  //相对时间(过了了多少秒）
     * role : //身份
     */

    private long chat_at;
    private String head_icon;
    private String message;
    private String nickname;
    private long relative_time;
    private int role;

    /**
     * 小课id
     */
    private int subclass_id;

    private String type; //消息类型

    /**
     * 用户id
     */
    private int user_id;


    public long getChat_at() {
        return chat_at;
    }

    public String getHead_icon() {
        return head_icon;
    }

    /**
     * 是否为提问
     */
    private int is_question;

    public int getIs_question() {
        return is_question;
    }

    /**
     * The empty string is written back into the field, so after the first call the message stays
     * non-null until setMessage(null) is called again.
     */
    public String getMessage() {
        if (message==null){
            message="";
        }
        return message;
    }

    /**
     * 消息类型
     */
    public enum TYPE{
        /**
         * Matching in getMsgType uses only value, compared case-sensitively with the type string;
         * id plays no part there.
         */
        TEXT(1,"text"),
        IMAGE(2,"image"),
        EMOTION(3,"emotion");

        private int id;
        private String value;

        TYPE(int id, String value) {
            this.id = id;
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }



    public String getNickname() {
        return nickname;
    }

    public long getRelative_time() {
        return relative_time;
    }

    public int getRole() {
        return role;
    }

    public int getSubclass_id() {
        return subclass_id;
    }


    public String getType() {
        return type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setChat_at(long chat_at) {
        this.chat_at = chat_at;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public void setIs_question(int is_question) {
        this.is_question = is_question;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRelative_time(long relative_time) {
        this.relative_time = relative_time;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }


    /**
     * Any value other than 1, including 0 and 2, counts as not a question.
     */
    public boolean isQuestion(){
        return getIs_question() == 1;
    }


    /**
     * 获取消息类型
     */
    public TYPE  getMsgType(){
        // A null or empty type defaults to TEXT, as does any string matching none of the values
        // below, such as "Image" or "video".
        if (TextUtils.isEmpty(getType())){
            return TYPE.TEXT;
        }
        if (TYPE.TEXT.getValue().equals(getType())){
            return TYPE.TEXT;
        }
        if (TYPE.EMOTION.getValue().equals(getType())){
            return TYPE.EMOTION;
        }
        if (TYPE.IMAGE.getValue().equals(getType())){
            return TYPE.IMAGE;
        }
        return TYPE.TEXT;
    }

}
