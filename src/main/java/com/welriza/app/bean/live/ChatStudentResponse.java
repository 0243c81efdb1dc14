/*
 * Extends BaseResponse with a list of users, each holding only an avatar string and a nickname
 * string.
 */
package com.welriza.app.bean.live;

import java.io.Serializable;
import java.util.List;

import base.BaseResponse;

public class ChatStudentResponse extends BaseResponse {

    public List<User> users;

    public static class User implements Serializable {
        public String avatar;
        public String nickname;
    }
}
