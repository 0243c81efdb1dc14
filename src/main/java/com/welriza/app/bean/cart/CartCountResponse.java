/*
 * Response carrying a single integer cart count.
 */
package com.welriza.app.bean.cart;

import base.BaseResponse;

public class CartCountResponse extends BaseResponse {
    public int cart_count;
}
