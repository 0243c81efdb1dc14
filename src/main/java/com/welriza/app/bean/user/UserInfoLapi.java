package com.welriza.app.bean.user;

import base.BaseResponse2;

/**
 * Version 3 user info (v3/user/getInfo) in the lapi envelope; data is the user profile.
 */
public class UserInfoLapi extends BaseResponse2 {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
