/*
 * BaseResponse subclass whose only added content is one Order.
 */
package com.welriza.app.bean.order;

import base.BaseResponse;

public class OrderCancelResponse extends BaseResponse {

    public Order order;

}
