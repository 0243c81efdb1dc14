package com.welriza.app.bean.ldl.order;

import base.BaseResponse2;

/**
 * Reply of the lapi order creation (v1/charge/create); data carries the new order number.
 */
public class OrderCreateResponse extends BaseResponse2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String order_no;
    }
}
