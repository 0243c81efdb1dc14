/*
 * Extends BaseResponse with counts, a feedback flag, a status code and the per-user talk list type
 * from EnterLiveClassResponse.
 */
package com.welriza.app.bean.live;

import java.util.List;

import base.BaseResponse;

public class KeepAliveResponse extends BaseResponse {

    public int online_persons;
    public int issues_count;
    public List<EnterLiveClassResponse.User> users;
    public int push_feedback;
    public int status;

    /**
     * Applies the same rule as EnterLiveClassResponse.getCan_talk: the result is true when no user
     * matches, and uid must be non-null.
     */
    public boolean getCan_talk(String uid) {
        if (users != null) {
            for (EnterLiveClassResponse.User item : users) {
                if (uid.equals(item.user_id)) {
                    return item.can_talk;
                }
            }
        }
        return true;
    }

}
