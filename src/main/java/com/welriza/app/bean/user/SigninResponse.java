/*
 * Response adding one public list of Award entries.
 */
package com.welriza.app.bean.user;

import com.welriza.app.bean.Award;

import java.util.List;

import base.BaseResponse;

public class SigninResponse extends BaseResponse  {
    public List<Award> awards;
}
