/*
 * Wraps the list of coupon uses returned alongside the BaseResponse fields.
 */
package com.welriza.app.bean.coupon;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class CouponHistoryResponse extends BaseResponse {
    private List<CouponHistory> coupons;
    public CouponHistoryResponse(){

    }
    public List<CouponHistory> getCoupons() {
        // Returns an immutable empty list when none was set, so callers can iterate without a null
        // check but must not add to the result.
        return coupons == null ? Collections.emptyList() : coupons;
    }

    public void setCoupons(List<CouponHistory> coupons) {
        this.coupons = coupons;
    }
}
