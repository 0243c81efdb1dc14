package com.welriza.app.bean.live;

import java.util.List;

import base.BaseResponse;

/**
 * Gift list of the live room.
 */
public class GiftResponse extends BaseResponse {
    private List<Gift> data;

    public List<Gift> getData() {
        return data;
    }
}
