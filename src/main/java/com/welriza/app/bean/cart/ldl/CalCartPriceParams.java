/*
 * Request body for a cart price calculation: a coupon id, a compute flag, and one Item per good
 * with its type and activity.
 */
package com.welriza.app.bean.cart.ldl;

import java.util.List;

public class CalCartPriceParams {
    public int coupon_id;
    public boolean compute;
    public List<Item> goods_items;

    public static class Item {
        public String goods_id;
        public int goods_type;
        public int activity_id;
        public int activity_type;
    }
}
