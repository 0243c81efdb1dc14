/*
 * Response nesting the token pair and assess_token inside a Data object, unlike LoginResponse's
 * top-level fields.
 */
package com.welriza.app.bean.user;

import java.io.Serializable;

import base.BaseResponse;

public class QuickLoginResponse extends BaseResponse {
    public Data data;
    public static class Data implements Serializable {
        public String tokenKey;
        public String tokenValue;
        public String assess_token;
    }

}
