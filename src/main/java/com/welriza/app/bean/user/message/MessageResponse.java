/*
 * Response carrying a list of Message entries, an unread count and a tail value, where data is
 * null when unset.
 */
package com.welriza.app.bean.user.message;

import java.util.List;

import base.BaseResponse;

public class MessageResponse extends BaseResponse {
    public int UnreadMessageCount;
    public int tail;
    public List<Message> data;

}
