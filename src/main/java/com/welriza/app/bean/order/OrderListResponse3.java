/*
 * Wraps Order3 items in a nested Data object under BaseResponse2, with a single total and the two
 * order counts in place of page numbers.
 */
package com.welriza.app.bean.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import base.BaseResponse2;

public class OrderListResponse3 extends BaseResponse2 {

    public Data data;

    public static class Data implements Serializable {

        /**
         * Reads the JSON key list into orders, so renaming this field does not change the wire
         * name.
         */
        @SerializedName("list")
        public List<Order3> orders;

        public int orders_charged;
        public int orders_unpaid;
        public int total;
    }
}
