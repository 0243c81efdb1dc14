/*
 * Carries the list of coupon courses and a numeric limit alongside the BaseResponse fields.
 */
package com.welriza.app.bean.coupon;

import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;

public class CouponListResponse extends BaseResponse {
    private int number_limit;
    private List<CouponContent> coupon_items;

    public List<CouponContent> getCoupon_items() {
        // A null list is replaced by a new mutable ArrayList that is stored back. Later calls
        // therefore return that same list, and additions made to it are kept.
        if(coupon_items == null){
            coupon_items = new ArrayList<>();
        }
        return coupon_items;
    }

    public int getNumber_limit() {
        return number_limit;
    }

    public void setCoupon_items(List<CouponContent> coupon_items) {
        this.coupon_items = coupon_items;
    }

    public void setNumber_limit(int number_limit) {
        this.number_limit = number_limit;
    }
}
