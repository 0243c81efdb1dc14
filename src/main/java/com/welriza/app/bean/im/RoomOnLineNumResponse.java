package com.welriza.app.bean.im;

import base.BaseResponse;

/**
 * Online user count of a chat room; the IM server reports success with code 0.
 */
public class RoomOnLineNumResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public int Num;
    }
}
