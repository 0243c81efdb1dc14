/*
 * Gson model for a group-buy reply: an optional DataBean holding a list of GroupItem entries and
 * the user's own group record. Each level can be parsed from a JSON array string by its static
 * helper, or filled by Gson as part of a larger reply. The list getters return an empty list in
 * place of null, and getRestNum builds on that to count open places in the user's group.
 * Snake_case JSON keys are mapped to camelCase fields through SerializedName.
 */
package com.welriza.app.bean.offline;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupInfoResponse {

    /**
     * Null when the reply had no data object; getData passes that null on to the caller.
     */
    private DataBean data;

    /**
     * Parses a JSON array string with Gson; the anonymous TypeToken subclass keeps the element
     * type ArrayList<GroupInfoResponse> that erasure would otherwise drop.
     */
    public static List<GroupInfoResponse> arrayGroupInfoResponseFromData(String str) {

        Type listType = new TypeToken<ArrayList<GroupInfoResponse>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Group entries offered to the user; read through getItems to avoid null.
         */
        private List<GroupItem> items;


        public List<GroupItem> getItems() {
            return items == null ? Collections.emptyList() : items;
        }

        public void setItems(List<GroupItem> items) {
            this.items = items;
        }

        /**
         * Filled from the "user_group" key; stays null when the reply has no such object.
         */
        @SerializedName("user_group")
        private UserGroupBean userGroup;

        /**
         * Same array parsing as the outer helper, but for DataBean elements.
         */
        public static List<DataBean> arrayDataBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<DataBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public UserGroupBean getUserGroup() {
            return userGroup;
        }

        public void setUserGroup(UserGroupBean userGroup) {
            this.userGroup = userGroup;
        }

        /**
         * The current user's group record; goodsId is a long while the other numbers are ints.
         */
        public static class UserGroupBean {


            @SerializedName("user_id")
            public int userId;
            @SerializedName("group_id")
            public int groupId;
            @SerializedName("class_id")
            public int classId;
            @SerializedName("group_set_id")
            public int groupSetId;
            @SerializedName("order_no")
            public String orderNo;
            @SerializedName("from_user_id")
            public int fromUserId;
            @SerializedName("is_leader")
            public int isLeader;
            @SerializedName("goods_id")
            public long goodsId;
            @SerializedName("goods_type")
            public int goodsType;
            @SerializedName("group_price")
            public int groupPrice;
            /**
             * Target size of the group, used by getRestNum.
             */
            @SerializedName("group_num")
            public int groupNum;
            @SerializedName("group_state")
            public int groupState;
            @SerializedName("order_state")
            public int orderState;
            @SerializedName("group_end_at")
            public int groupEndAt;

            /**
             * Filled from "member_info"; may be absent, hence the null-safe getter.
             */
            @SerializedName("member_info")
            private List<MemberInfoBean> memberInfo;

            public List<MemberInfoBean> getMemberInfo() {
                return memberInfo == null ? Collections.emptyList() : memberInfo;
            }

            public void setMemberInfo(List<MemberInfoBean> memberInfo) {
                this.memberInfo = memberInfo;
            }

            /**
             * Counts open places as group size minus listed members, e.g. groupNum 3 with 1 member
             * gives 2; a missing member list counts as 0, and more members than groupNum gives a
             * negative value.
             */
            public int getRestNum() {
                return groupNum - getMemberInfo().size();
            }
        }

        /**
         * Per-member record using the same keys as UserGroupBean minus group_price, group_num,
         * group_state, group_end_at and member_info.
         */
        public static class MemberInfoBean {
            @SerializedName("user_id")
            public int userId;
            @SerializedName("group_id")
            public int groupId;
            @SerializedName("class_id")
            public int classId;
            @SerializedName("group_set_id")
            public int groupSetId;
            @SerializedName("order_no")
            public String orderNo;
            @SerializedName("from_user_id")
            public int fromUserId;
            @SerializedName("is_leader")
            public int isLeader;
            @SerializedName("goods_id")
            public long goodsId;
            @SerializedName("goods_type")
            public int goodsType;
            @SerializedName("order_state")
            public int orderState;

        }
    }
}
