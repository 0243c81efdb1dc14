/*
 * Extends BaseResponse with two quark integers, changed_quark and current_quark.
 */
package com.welriza.app.bean.quark;

import base.BaseResponse;

public class WithdrawResponse extends BaseResponse {

    public int changed_quark;
    public int current_quark;
}
