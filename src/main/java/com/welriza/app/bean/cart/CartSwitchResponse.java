/*
 * Response carrying two integer switch flags, cart_switch and cart_switch_union.
 */
package com.welriza.app.bean.cart;

import base.BaseResponse;

public class CartSwitchResponse extends BaseResponse {
    public int cart_switch;
    public int cart_switch_union;
}
