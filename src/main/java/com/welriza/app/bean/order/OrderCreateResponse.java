/*
 * Extends BaseResponse with a single public order_no string for a created order.
 */
package com.welriza.app.bean.order;

import base.BaseResponse;

public class OrderCreateResponse extends BaseResponse {

    public String order_no;
}
