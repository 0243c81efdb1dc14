/*
 * Response with whole-cart price totals and per-union entries keyed by string, each entry holding
 * its own per-goods price map.
 */
package com.welriza.app.bean.cart;

import java.util.Map;

import base.BaseResponse;

public class CalCartPriceResponse extends BaseResponse {
    public Map<String, UnionMapItem> union_map;
    public long original_price;
    public long cart_price;

    public static class UnionMapItem {
        public String union_id;
        public int original_price;
        public int real_price;
        public Map<String, Integer> goods_price ;
    }

}
