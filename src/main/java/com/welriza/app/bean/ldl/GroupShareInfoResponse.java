/*
 * Response bean carrying one Data payload that pairs the goods being shared with the state of a
 * group built around it. GoodsInfo inherits from LiveGroupShareInfoResponse and adds course
 * fields, chapters and a list of group price settings. GroupInfo holds counts, times, flags and
 * the member list. Callers reach everything through getData and then the nested getters; only
 * setMember_info alters what it is given.
 */
package com.welriza.app.bean.ldl;

import com.welriza.app.bean.cart.Chapters;
import com.welriza.app.bean.live.LiveGroupShareInfoResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse2;

public class GroupShareInfoResponse extends BaseResponse2 {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        public void setGoods_info(GoodsInfo goods_info) {
            this.goods_info = goods_info;
        }

        public void setGroup_info(GroupInfo group_info) {
            this.group_info = group_info;
        }

        public GoodsInfo getGoods_info() {
            return goods_info;
        }

        public GroupInfo getGroup_info() {
            return group_info;
        }

        private GoodsInfo goods_info;
        private GroupInfo group_info;
    }

    public static class GroupSetting {
        public int group_price;
        public int group_set;
        public int group_end_time;
    }

    public static class GroupInfo implements Serializable {

        public int group_id;
        public int group_num;
        public int goods_type;
        public int state;
        //拼团资格期限到期时间
        public int group_set_end_at;
        //价格
        public int price;
        public int duration;
        public long goods_id;
        public String title;
        public int create_at;
        public int end_at;
        public int is_drop;
        public int class_id;
        public int group_set_id;
        public int can_open;
        public int can_refund;
        /**
         * Stays null until setMember_info is called, because the getter returns the field exactly
         * as stored.
         */
        private List<LiveGroupShareInfoResponse.MemberInfo> member_info;

        public List<LiveGroupShareInfoResponse.MemberInfo> getMember_info() {
            return member_info;
        }

        public void setMember_info(List<LiveGroupShareInfoResponse.MemberInfo> member_info) {
            // A null argument is replaced with an immutable empty list, so after this call callers
            // can iterate without a null check but must not add to the result.
            this.member_info = member_info == null ? Collections.<LiveGroupShareInfoResponse.MemberInfo>emptyList() : member_info;
        }
    }

    /**
     * GoodsInfo declares its own goods_id as a String, unlike the long goods_id in GroupInfo, so
     * convert one side before comparing the two.
     */
    public static class GoodsInfo extends LiveGroupShareInfoResponse {


        public String goods_id;
        public int difficult;
        public int online;
        public int goods_type;
        public String grade;
        public String city;
        public String qq_group_num;
        public String place;
        public String time_cycle;
        public long begin_at;
        //预约开始时间
        public int order_begin_at;
        public int virtual_price;

        private List<Chapters> chapters;
        /**
         * Each GroupSetting holds a group price, a group_set value and an end time as plain ints;
         * the list is returned as stored and may be null.
         */
        private List<GroupSetting> group_setting;
        public String course_belong;

        public void setChapters(List<Chapters> chapters) {
            this.chapters = chapters;
        }

        public void setGroup_setting(List<GroupSetting> group_setting) {
            this.group_setting = group_setting;
        }

        public List<Chapters> getChapters() {
            return chapters;
        }

        public List<GroupSetting> getGroup_setting() {
            return group_setting;
        }

        public String getTime_cycle() {
            return time_cycle;
        }

        public void setTime_cycle(String time_cycle) {
            this.time_cycle = time_cycle;
        }
    }


}
