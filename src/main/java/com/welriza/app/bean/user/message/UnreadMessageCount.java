/*
 * Response that carries only an unread message count, which defaults to 0.
 */
package com.welriza.app.bean.user.message;

import base.BaseResponse;

public class UnreadMessageCount extends BaseResponse {

    public int UnreadMessageCount;
}
