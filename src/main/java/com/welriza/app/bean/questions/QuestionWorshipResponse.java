/*
 * Extends BaseResponse with a single integer top field.
 */
package com.welriza.app.bean.questions;

import base.BaseResponse;

public class QuestionWorshipResponse extends BaseResponse {
    public int top;
}
