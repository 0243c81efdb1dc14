/*
 * Keeps the same paging fields as OrderListResponse but lists Order2 items and adds integer counts
 * orders_charged and orders_unpaid.
 */
package com.welriza.app.bean.order;

import java.util.List;

import base.BaseResponse;

public class OrderListResponse2 extends BaseResponse {

    public int before;
    public int current;
    public int last;
    public int next;

    public List<Order2> orders;

    public int orders_charged;
    public int orders_unpaid;
    public int total_pages;
}
