/*
 * Carries a list of group items and the user's group record. getItems falls back to an immutable
 * empty list, while getUser_group returns its field as is.
 */
package com.welriza.app.bean.live;

import com.welriza.app.bean.offline.GroupItem;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class LiveGroupInfoResponse extends BaseResponse {

    private List<GroupItem> items; // 拼团列表
    private UserGroup user_group;

    /**
     * Collections.emptyList() is immutable, so adding to this fallback throws
     * UnsupportedOperationException.
     */
    public List<GroupItem> getItems() {
        return items == null ? Collections.emptyList() : items;
    }

    /**
     * No fallback here; a missing user_group comes back as null.
     */
    public UserGroup getUser_group() {
        return user_group;
    }

    public void setItems(List<GroupItem> items) {
        this.items = items;
    }

    public void setUser_group(UserGroup user_group) {
        this.user_group = user_group;
    }


    public static class UserGroup implements Serializable {

        public int group_id;
        public int group_num; // 拼团人数
        public int group_price; // 拼团价
        public int group_state;
        public int order_state;
        public int rest_num;
        public long group_end_at; // 拼团结束时间
    }
}
