package com.welriza.app.bean.questions;

import base.BaseResponse;

/**
 * Wrong-question quota: num used out of total_num.
 */
public class WrongQuotaResponse extends BaseResponse {
    private Item item;

    public Item getItem() {
        return item;
    }

    public static class Item {
        public int num;
        public int total_num;
    }
}
