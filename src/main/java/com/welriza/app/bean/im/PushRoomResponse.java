package com.welriza.app.bean.im;

import base.BaseResponse;

/**
 * Reply to a chat room push; data carries the key the server gave the message.
 */
public class PushRoomResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String MessageKey;
    }
}
