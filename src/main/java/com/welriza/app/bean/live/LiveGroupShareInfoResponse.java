/*
 * Holds the share details of one group: flat numeric and text fields, plus member and sub-class
 * lists. Both list getters return an immutable empty list when their field is null, so callers can
 * iterate without a null check.
 */
package com.welriza.app.bean.live;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

@SuppressWarnings("unused")
public class LiveGroupShareInfoResponse extends BaseResponse {

    public int can_open;
    public int class_id;
    public long create_at;
    public long end_at;
    public int group_id;
    public int group_num;
    public int is_drop;
    public int qq_group;
    public int state;
    public long original_price;
    public long price;
    public int duration;

    public String qr_code;
    public String template;
    public String title;
    public String desp;
    public String cover;
    public String short_desp;
    public String subject_type;

    private List<MemberInfo> member_info;
    private List<SubclassInfo> subclasses_info;

    /**
     * The fallback is Collections.emptyList(), so callers must not add to the result.
     */
    public List<MemberInfo> getMember_info() {
        return member_info == null ? Collections.emptyList() : member_info;
    }

    public List<SubclassInfo> getSubclasses_info() {
        return subclasses_info == null ? Collections.emptyList() : subclasses_info;
    }

    public void setMember_info(List<MemberInfo> member_info) {
        this.member_info = member_info;
    }

    public void setSubclasses_info(List<SubclassInfo> subclasses_info) {
        this.subclasses_info = subclasses_info;
    }

    /**
     * One member row; its fields are read as parsed, with no defaults.
     */
    public static class MemberInfo {
        public int is_leader;
        public int state;
        public int user_id;
        public String avatar;
        public String order_no;
    }

    /**
     * Pairs a sub-class id with its group price, held as a long like price and original_price
     * above.
     */
    public static class SubclassInfo {
        public int subclass_id;
        public long group_price;
    }
}
