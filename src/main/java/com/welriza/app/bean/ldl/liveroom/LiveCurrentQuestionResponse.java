/*
 * Extends BaseResponse2 and adds one payload field holding a LiveQuestion.
 */
package com.welriza.app.bean.ldl.liveroom;

import base.BaseResponse2;

public class LiveCurrentQuestionResponse extends BaseResponse2{

    public LiveQuestion data;
}
