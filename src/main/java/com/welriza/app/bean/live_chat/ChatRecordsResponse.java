/*
 * Read-only page of records: the message list, the current page number, the total page count and a
 * server timestamp. None of these fields has a setter in this class.
 */
package com.welriza.app.bean.live_chat;

import java.util.List;

import base.BaseResponse;

/**
 * One page of chat or barrage records of a class.
 */
public class ChatRecordsResponse extends BaseResponse {
    private List<ChatMessage> items;
    private int current;
    private int total_pages;
    private long server_time;

    public List<ChatMessage> getItems() {
        return items;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public long getServer_time() {
        return server_time;
    }
}
