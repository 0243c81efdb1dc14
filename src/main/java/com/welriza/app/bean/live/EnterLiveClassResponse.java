/*
 * Extends BaseResponse with the data for joining a live class: IM and chat fields, room and status
 * codes, play URLs, timing values, a per-user talk list and a gray list. getCan_talk and
 * isInIMGray answer per-user questions by scanning these lists linearly.
 */
package com.welriza.app.bean.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import base.BaseResponse;

public class EnterLiveClassResponse extends BaseResponse {

    public long correct_time;

    public String im_group_id;


    public String account_type;
    public String usersig;
    public int sdkapp_id;
    public String room_id;
    public int init_user_status;
    public int init_room_status;
    public String chat_group_id;
    public List<String> playUrl;


    public List<User> users;

    public String chat_password;
    public String chat_app_key;
    public String class_subject;
    public String subclass_subject;
    public long begin_at;
    public long end_at;

    /**
     * switch is a Java keyword, so Gson maps that key onto switch_.
     */
    @SerializedName("switch")
    public int switch_;

    public int online_persons;

    public long deadline_at;

    private String[] gray_list;
    public String teachers;


    /**
     * Returns true when users is null or no entry's user_id matches. uid must be non-null, because
     * uid.equals is called on it.
     */
    public boolean getCan_talk(String uid) {
        if (users != null) {
            for (User item : users) {
                if (uid.equals(item.user_id)) {
                    return item.can_talk;
                }
            }
        }
        return true;
    }

    /**
     * Returns false when gray_list is null or no entry equals uid exactly.
     */
    public boolean isInIMGray(String uid) {
        if (gray_list != null) {
            for (String item: gray_list) {
                if (uid.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class User implements Serializable {

        public String user_id;
        public boolean can_talk;
        public boolean online;

    }
}
