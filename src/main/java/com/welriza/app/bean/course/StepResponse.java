/*
 * Carries a single step count, in a public field, on top of BaseResponse.
 */
package com.welriza.app.bean.course;

import base.BaseResponse;

public class StepResponse extends BaseResponse {

    public int step;

    public StepResponse(){}
}
