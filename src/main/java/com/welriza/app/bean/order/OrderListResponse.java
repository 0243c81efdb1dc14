/*
 * Extends BaseResponse with a list of Order items plus the before, current, last, next and
 * total_pages paging numbers.
 */
package com.welriza.app.bean.order;

import java.util.List;

import base.BaseResponse;

public class OrderListResponse extends BaseResponse {

    public int before;
    public int current;
    public int last;
    public int next;

    public List<Order> orders;
    public int total_pages;
}
