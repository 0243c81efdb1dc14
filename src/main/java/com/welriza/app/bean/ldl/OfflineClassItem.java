/*
 * Bean for one offline class listing, with raw fields for times, prices, quota and teachers plus
 * derived views. getCourseState compares begin_at and end_at with the current clock in epoch
 * seconds and returns a not-started, running or ended label. getCourseOrderStatus combines quota,
 * the ordered count, order_begin_at and pre_days into a CourseOrderStatus whose colorState is 0, 1
 * or 2 and whose text describes registration. getCourseSubtype turns sub_type into a label, and
 * several list getters hand back empty lists in place of null.
 */
package com.welriza.app.bean.ldl;

import com.welriza.app.bean.live.new_api.LiveClassSearchItem;
import com.google.gson.JsonElement;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OfflineClassItem implements Serializable {
    public JsonElement getActivity_info() {
        return activity_info;
    }
    public int getActivity_type() {
        return activity_type;
    }
    public long getBegin_at() {
        return begin_at;
    }
    public String getCity() {
        return city;
    }
    public int getClass_id() {
        return class_id;
    }

    /**
     * 课程 stage 状态
     */
    public String getCourseState() {
        // begin_at and end_at are compared with the clock in seconds, so they must be epoch
        // seconds, not milliseconds. Example: begin 1000, end 2000 and now 1500 give the running
        // label, while now 2500 gives ended. With both times left at 0, any current time is past
        // the end, so the ended label is returned.
        String stageText = "";
        long nowTime = (Calendar.getInstance().getTimeInMillis()) / 1000;


        long startAt = this.getBegin_at();
        long endAt = this.getEnd_at();

        if (startAt > nowTime) {
            stageText = "未开始";
        } else if (startAt <= nowTime && nowTime <= endAt) {
            stageText = "进行中";
        } else if (nowTime > endAt) {
            stageText = "已结束";
        } else {
            stageText = "未开始";
        }
        return stageText;
    }

    /**
     * 是否可报名
     */
    public CourseOrderStatus getCourseOrderStatus() {
        // Builds the badge in two stages: first a label and level from the quota, then an override
        // when registration has not opened yet. All times are epoch seconds taken from
        // order_begin_at and the device clock.
        int orderStatus = 0;
        String orderStatusText = "";
        CourseOrderStatus courseOrderStatus = new CourseOrderStatus();
        boolean preOrder = false;
        long nowTime = (Calendar.getInstance().getTimeInMillis()) / 1000;
        long orderStartAt = this.getOrder_begin_at();
        //当前日期
        long nowDate = nowTime;
        //预约时间
        long preOrderDate = orderStartAt;
        // Whole days until registration opens, truncated toward zero by long division, so 2.5 days
        // ahead gives 2. A past or zero order_begin_at yields zero or a negative count.
        long daysForPreOrder = (preOrderDate - nowDate) / (24 * 60 * 60);

        // preOrder is true when the opening is fewer than pre_days days away, for example 2 < 3;
        // it only affects the result in the not-yet-open override below.
        if (daysForPreOrder < this.getPre_days()) {
            preOrder = true;
        }

        int preOrderQuoat = this.getQuota();

        long miliQuoat = preOrderQuoat;

        float quoatFactor = 0;
        // The guard keeps a zero quota from dividing; quoatFactor stays 0 in that case, and the
        // next check already treats a zero quota as full.
        if (miliQuoat != 0)
            quoatFactor = (float) this.getOrdered() / (float) this.getQuota();

        // Full when quota is 0, when ordered exactly equals quota (factor 1), or when ordered
        // exceeds quota so the remainder is negative; all three give level 2.
        if (miliQuoat == 0 || quoatFactor == 1 || (miliQuoat - this.getOrdered()) < 0) {
            orderStatusText = "名额已满";
            orderStatus = 2;
        } else {
            // Branch order matters: the 90% check runs before the under-10 check and the 70%
            // check. Quota 100 with 95 ordered gives 0.95 and a remaining count of 5 at level 1.
            // Quota 50 with 45 ordered is exactly 0.9, so it fails the first test, then the
            // remainder of 5 is under 10. Quota 200 with 150 ordered is 0.75 with 50 left, giving
            // the almost-full label. Quota 100 with 20 ordered falls through to level 0.
            if (quoatFactor > 0.9) {
                orderStatusText = "剩余名额：" + (miliQuoat - this.getOrdered());
                orderStatus = 1;
            } else if ((miliQuoat - this.getOrdered()) < 10) {
                orderStatusText = "剩余名额：" + (miliQuoat - this.getOrdered());
                orderStatus = 1;
            } else if (quoatFactor > 0.7) {
                orderStatusText = "即将满员";
                orderStatus = 1;
            } else {
                orderStatusText = "正在热报";
                orderStatus = 0;
            }
        }
        // Overrides the quota result when registration opens in the future. With the opening 1 day
        // away and pre_days 3, the text gets the early-registration suffix and level 0. With the
        // opening 5 days away and pre_days 3, it gets level 2 and no suffix.
        if (orderStartAt > 0 && orderStartAt > nowDate) {
            orderStatusText = "报名未开始" + (preOrder ? "可提前报名" : "");
            orderStatus = preOrder ? 0 : 2;
        }

        courseOrderStatus.colorState = orderStatus;
        courseOrderStatus.text = orderStatusText;
        return courseOrderStatus;
    }

    //报名时间
    private long order_begin_at;
    //预约天数
    private int pre_days;
    public String getCourseType() {
        return courseType;
    }
    public String getCourse_belong() {
        return course_belong;
    }
    public String getCycle() {
        return cycle;
    }
    public String getDesp() {
        return desp;
    }
    public String getDiscountActivity() {
        return discountActivity;
    }
    public long getEnd_at() {
        return end_at;
    }
    public String getGoods_id() {
        return goods_id;
    }
    public long getOrder_begin_at() {
        return order_begin_at;
    }
    public long getOrder_dead_line_at() {
        return order_dead_line_at;
    }
    public int getPre_days() {
        return pre_days;
    }
    public String getGrade() {
        return grade;
    }
    public String getMaterial_goods_id() {
        return material_goods_id;
    }
    public String getMaterial_goods_price() {
        return material_goods_price;
    }
    public String getModule() {
        return module;
    }
    public int getOnline() {
        return online;
    }
    public String getOrder_no() {
        return order_no;
    }
    public int getOrder_state() {
        return order_state;
    }
    public int getOrdered() {
        return ordered;
    }
    public long getPrice() {
        return price;
    }
    public int getQuota() {
        return quota;
    }
    public long getReal_price() {
        return real_price;
    }
    public String getSeason() {
        return season;
    }
    public int getSub_type() {
        return sub_type;
    }
    public String getSubject_type() {
        return subject_type;
    }
    public String getTeacher() {
        return teacher;
    }
    public List<LiveClassSearchItem.TeachInfo> getTeachers_info() {
        // Returns an immutable empty list instead of null, so callers can iterate but must not add
        // to the result.
        return teachers_info == null ? Collections.<LiveClassSearchItem.TeachInfo>emptyList() : teachers_info;
    }
    public String getTime_cycle() {
        return time_cycle;
    }
    public String getTitle() {
        return title;
    }
    public List<Integer> getUnionIds() {
        return unionIds;
    }
    public List<UnionsInfo> getUnionsInfo() {
        return unionsInfo;
    }

    /**
     * Kept as an untyped Gson JSON tree, so whoever reads it decides how its structure is
     * interpreted.
     */
    private JsonElement activity_info;
    private String city;
    private String courseType;
    private String course_belong;
    private String cycle;
    private String desp;
    /**
     * Starts at a fixed non-null label, so getDiscountActivity returns text even before
     * setDiscountActivity is called.
     */
    private String discountActivity = "无";
    private long end_at;
    private String goods_id;
    private int order_state;
    private long order_dead_line_at;
    private String grade;
    private String material_goods_id;
    private String material_goods_price;
    private String module;
    private String order_no;
    private int ordered;
    private long price;
    private int quota;
    private long real_price;
    private String season;
    private String subject_type;
    private String teacher;
    private String time_cycle;
    private String title;
    private List<Integer> unionIds;
    /**
     * Gson reads this list from the JSON key unions_info, not from the field name.
     */
    @SerializedName("unions_info")
    private List<UnionsInfo> unionsInfo;
    private List<LiveClassSearchItem.TeachInfo> teachers_info;
    private int class_id;
    private int sub_type;
    private long begin_at;
    private int online;
    private int activity_type;

    private int user_state;

    public int getUser_state() {
        return user_state;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }

    private List<Sub> subs_info;

    public List<Sub> getSubs_info() {
        // Same substitution of an empty list for null as getTeachers_info.
        return subs_info == null ? Collections.<Sub>emptyList() : subs_info;
    }

    public void setSubs_info(List<Sub> subs_info) {
        this.subs_info = subs_info;
    }

    /**
     * Inner non-static class whose Gson names map union_id, begin_at and end_at onto camel-case
     * fields; its begin and end are ints, while the outer class keeps its times as longs.
     */
    public class UnionsInfo implements Serializable {
        @SerializedName("union_id")
        private int unionId;

        @SerializedName("begin_at")
        private int beginAt;

        @SerializedName("end_at")
        private int endAt;

        public int getBeginAt() {
            return beginAt;
        }

        public int getEndAt() {
            return endAt;
        }

        public int getUnionId() {
            return unionId;
        }

        public void setBeginAt(int beginAt) {
            this.beginAt = beginAt;
        }

        public void setEndAt(int endAt) {
            this.endAt = endAt;
        }

        public void setUnionId(int unionId) {
            this.unionId = unionId;
        }
    }

    public void setActivity_info(JsonElement activity_info) {
        this.activity_info = activity_info;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setCourse_belong(String course_belong) {
        this.course_belong = course_belong;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDiscountActivity(String discountActivity) {
        this.discountActivity = discountActivity;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setOrder_begin_at(long order_begin_at) {
        this.order_begin_at = order_begin_at;
    }

    public void setOrder_dead_line_at(long order_dead_line_at) {
        this.order_dead_line_at = order_dead_line_at;
    }

    public void setPre_days(int pre_days) {
        this.pre_days = pre_days;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setMaterial_goods_id(String material_goods_id) {
        this.material_goods_id = material_goods_id;
    }

    public void setMaterial_goods_price(String material_goods_price) {
        this.material_goods_price = material_goods_price;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setReal_price(long real_price) {
        this.real_price = real_price;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setTeachers_info(List<LiveClassSearchItem.TeachInfo> teachers_info) {
        this.teachers_info = teachers_info;
    }

    public void setTime_cycle(String time_cycle) {
        this.time_cycle = time_cycle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnionIds(List<Integer> unionIds) {
        this.unionIds = unionIds;
    }

    public void setUnionsInfo(List<UnionsInfo> unionsInfo) {
        this.unionsInfo = unionsInfo;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    /**
     * @return 3：同步班，4：强基班，5：竞赛班，其他为空
     */

    public String getCourseSubtype () {
        // Only 3, 4 and 5 have labels, so sub_type 4 returns the second label. The default branch
        // returns an empty string for 0 or any other code.
        String splits = "";
        switch (sub_type) {
            case 3:
                splits = "同步班";
                break;
            case 4:
                splits = "强基班";
                break;
            case 5:
                splits = "竞赛班";
                break;
            default:
                splits = "";
                break;
        }
        return splits;
    }

    /**
     * Its private fields can be read directly from code within OfflineClassItem, as Java allows
     * for nested classes.
     */
    public class Sub implements Serializable {
        private long begin_at;
        private long end_at;
        private int price;
        private int subclass_id;
    }
}
