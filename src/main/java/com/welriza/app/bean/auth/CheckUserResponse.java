/*
 * Response carrying a single flag that says whether the checked user exists.
 */
package com.welriza.app.bean.auth;

import base.BaseResponse;

public class CheckUserResponse extends BaseResponse {
    public boolean exist;
}
