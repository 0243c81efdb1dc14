/*
 * Serializable model of one group-buy item, joining item, goods and group fields from a reply;
 * fields without SerializedName take their JSON key from the field name as written. Member lists
 * can come under two keys, and getMembers_info chooses between them by goodsType, returning an
 * empty list when the chosen one is absent.
 */
package com.welriza.app.bean.offline;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class GroupItem implements Serializable {

    public String title;

    @SerializedName("create_at")
    public int createAt;
    @SerializedName("group_set_end_at")
    public int groupSetEndAt;
    public long duration;
    @SerializedName("end_at")
    public int endAt;
    public String template;
    public int price;
    public int state;
    public int can_refund;
    @SerializedName("is_drop")
    public int isDrop;


    // goods
    @SerializedName("goods_id")
    public long goodsId;
    @SerializedName("goods_type")
    public int goodsType;

    // group
    public int group_id;
    public int group_num;
    public int class_id;
    public long group_end_time;
    @SerializedName("group_set_id")
    public int groupSetId;


    /**
     * Gson fills this from the "member_info" key and members_info from "members_info"; at most one
     * is read, depending on goodsType.
     */
    private List<MemberInfo> member_info;
    private List<MemberInfo> members_info;

    /**
     * One member of the group; Serializable so that the whole GroupItem, lists included, can be
     * serialized.
     */
    public static class MemberInfo implements Serializable {

        public String avatar;
        public long create_at;
        public int is_leader;
        public String name;
        public String order_no;
        public int state;
        public int user_id;

    }

    /**
     * Any goodsType other than 5 reads members_info instead; either way null becomes an immutable
     * empty list.
     */
    public List<MemberInfo> getMembers_info() {
        // goods type 5 delivers its members under "member_info"
        if (goodsType == 5) {
            return member_info == null ? Collections.emptyList() : member_info;
        } else {
            return members_info == null ? Collections.emptyList() : members_info;
        }
    }

    /**
     * Writes only members_info, which the getter reads only when goodsType is not 5.
     */
    public void setMembers_info(List<MemberInfo> members_info) {
        this.members_info = members_info;
    }


}
