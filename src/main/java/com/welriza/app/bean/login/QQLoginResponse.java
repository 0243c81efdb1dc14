/*
 * Holds a login reply: a serializable nested Data record with three token strings, plus a
 * top-level nickname, on top of BaseResponse.
 */
package com.welriza.app.bean.login;

import java.io.Serializable;

import base.BaseResponse;

public class QQLoginResponse extends BaseResponse {

    public Data data;
    public String nickname;

    public static class Data implements Serializable {

        public String assess_token;
        public String tokenKey;
        public String tokenValue;
    }
}
