/*
 * Bundles OrderCreateItem entries with address and activity ids in Extra, plus a class id and a
 * price string.
 */
package com.welriza.app.bean.order;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class OrderCreateProductInfo implements Serializable {

    private List<OrderCreateItem> products_info;
    /**
     * Created up front, so callers can set its fields without a null check.
     */
    public Extra extra = new Extra();
    public static class Extra implements Serializable{
        public int address_id;
        public int activity_id;
        public int activity_type;
    }
    private String class_id;
    private String price;


    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns an immutable empty list when unset, so adding to that result throws
     * UnsupportedOperationException; a list that was set is returned as is.
     */
    public List<OrderCreateItem> getProducts_info() {
        if (products_info == null) {
            return Collections.emptyList();
        }
        return products_info;
    }

    public void setProducts_info(List<OrderCreateItem> products_info) {
        this.products_info = products_info;
    }
}
