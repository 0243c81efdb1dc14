package com.welriza.app.bean.live;

import base.BaseResponse;

/**
 * Response holding a single feedback record, possibly null.
 */
public class FeedbackResponse extends BaseResponse {
    public Feedback feedback;
}
