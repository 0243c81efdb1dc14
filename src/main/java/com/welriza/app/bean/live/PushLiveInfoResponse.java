/*
 * Wraps a list of push-info messages. getPush_info returns an immutable empty list when the field
 * is null, so callers can iterate the result but not add to it.
 */
package com.welriza.app.bean.live;

import com.welriza.app.bean.im.MessageType23Data;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class PushLiveInfoResponse extends BaseResponse {

    private List<MessageType23Data> push_info;

    public List<MessageType23Data> getPush_info() {
        return push_info == null ? Collections.emptyList() : push_info;
    }

    public void setPush_info(List<MessageType23Data> push_info) {
        this.push_info = push_info;
    }

}
