/*
 * Wraps a banner list response: Gson fills items from the JSON key "item", and getItem returns an
 * immutable empty list instead of null when that key is absent.
 */
package com.welriza.app.bean.live.new_api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class LiveBannerResponse extends BaseResponse {
    @SerializedName("item")
    private List<Item> items;

    public List<Item> getItem() {
        return items == null? Collections.<Item>emptyList():items;
    }

    public void setItem(List<Item> item) {
        items = item;
    }

    public static class Item implements Serializable {
        public String img_href;
        public String img_src;
        public int id;
        public String class_id;
        public String product_name;
    }
}
