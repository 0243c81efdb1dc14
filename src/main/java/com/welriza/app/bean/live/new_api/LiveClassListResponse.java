/*
 * A list response made of the BaseResponse status fields plus current and the LiveClassLight
 * items; getItems returns an immutable empty list instead of null when items is absent.
 */
package com.welriza.app.bean.live.new_api;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class LiveClassListResponse extends BaseResponse{
    private int current;
    private List<LiveClassLight> items;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public List<LiveClassLight> getItems() {
        return items == null ? Collections.<LiveClassLight>emptyList() : items;
    }

    public void setItems(List<LiveClassLight> items) {
        this.items = items;
    }
}
