/*
 * Extends BaseResponse2 with one Order3 in data, the same item type OrderListResponse3 lists.
 */
package com.welriza.app.bean.order;

import base.BaseResponse2;

public class OrderDetailResponse extends BaseResponse2 {

    public Order3 data;
}
