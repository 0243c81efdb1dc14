/*
 * Carries a single top count, in a public field, on top of BaseResponse.
 */
package com.welriza.app.bean.course;

import base.BaseResponse;

public class TopResponse extends BaseResponse {

    public int top;

    public TopResponse(){}
}
