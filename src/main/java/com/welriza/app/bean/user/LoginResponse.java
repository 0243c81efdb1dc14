/*
 * Reply exposing a token key and a token value as public fields.
 */
package com.welriza.app.bean.user;

import base.BaseResponse;

public class LoginResponse extends BaseResponse {
    public String tokenKey;
    public String tokenValue;
}
