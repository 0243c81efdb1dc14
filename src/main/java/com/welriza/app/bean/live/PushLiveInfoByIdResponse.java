/*
 * Wraps one push-info message; getPush_info returns it as is, so it may be null.
 */
package com.welriza.app.bean.live;

import com.welriza.app.bean.im.MessageType23Data;

import base.BaseResponse;

public class PushLiveInfoByIdResponse extends BaseResponse {

    private MessageType23Data push_info;

    public MessageType23Data getPush_info() {
        return push_info;
    }

    public void setPush_info(MessageType23Data push_info) {
        this.push_info = push_info;
    }

}
