/*
 * Holds one course entry from a search result, filled by Gson and read through accessors. Besides
 * the basic course fields, it carries labels, teacher details, union info, a typed activity and
 * group-buy settings, each in a nested class. Its only derived value is getCourseState, which
 * turns begin_at and end_at into a display label using the current time.
 */
package com.welriza.app.bean.live.new_api;

import com.welriza.app.bean.ldl.OfflineClassItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Unlike in LiveClassInfo, class_id is an int, price a long and virtual_price a String here, so
 * values do not copy between the two classes without conversion.
 */
public class LiveClassSearchItem implements Serializable {
    private String cover;
    private List<PanelLabel> panel_labels;
    private long begin_at;
    private long end_at;
    private int online;
    private String teachers;
    /**
     * The annotation maps the snake_case JSON key onto the camelCase field.
     */
    @SerializedName("unions_info")
    private List<OfflineClassItem.UnionsInfo> unionsInfo;
    @SerializedName("course_belong")
    private String courseBelong;
    private String courseType;
    /**
     * Typed directly, so Gson needs a JSON object here: a JSON null leaves the field null, while
     * an array or a string makes parsing fail, unlike the raw JsonElement in LiveClassInfo.
     */
    private LiveClassInfo.ActivityInfo activity_info;
    private List<TeachInfo> teachers_info;
    private long price;
    private String subject;
    /**
     * Defaults to the label for none ("无"). Gson builds the object through the no-argument
     * constructor, so this value stays when the JSON has no such key.
     */
    private String discountActivity = "无";
    private String goods_id;
    private String short_desp;

    private long sort;
    private String virtual_price;
    private String voice_intro;
    private List<Integer> unionIds;
    private int class_group_id;
    private int subclass_count;
    private String type;
    private String subject_type;
    private boolean cart_exist;
    private int class_id;
    private int clasno_id;
    private int is_activity;
    private int activity_type;
    private GroupSetting group_setting;
    private String module_name;

    public LiveClassInfo.ActivityInfo getActivity_info() {
        return activity_info;
    }

    public void setActivity_info(LiveClassInfo.ActivityInfo activity_info) {
        this.activity_info = activity_info;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public boolean isCart_exist() {
        return cart_exist;
    }

    public void setCart_exist(boolean cart_exist) {
        this.cart_exist = cart_exist;
    }

    public int getClasno_id() {
        return clasno_id;
    }

    public void setClasno_id(int clasno_id) {
        this.clasno_id = clasno_id;
    }

    public int getClass_group_id() {
        return class_group_id;
    }

    public String getType() {
        return type;
    }

    public void setClass_group_id(int class_group_id) {
        this.class_group_id = class_group_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getCourseBelong() {
        return courseBelong;
    }


    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDiscountActivity() {
        return discountActivity;
    }

    public void setDiscountActivity(String discountActivity) {
        this.discountActivity = discountActivity;
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public GroupSetting getGroup_setting() {
        return group_setting;
    }

    public void setGroup_setting(GroupSetting group_setting) {
        this.group_setting = group_setting;
    }

    public int getIs_activity() {
        return is_activity;
    }

    public void setIs_activity(int is_activity) {
        this.is_activity = is_activity;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * A null field gives an immutable empty list; getTeachers_info does the same.
     */
    public List<PanelLabel> getPanel_labels() {
        return panel_labels == null ? Collections.<PanelLabel>emptyList() : panel_labels;
    }

    public void setPanel_labels(List<PanelLabel> panel_labels) {
        this.panel_labels = panel_labels;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public int getSubclass_count() {
        return subclass_count;
    }

    public void setSubclass_count(int subclass_count) {
        this.subclass_count = subclass_count;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String group) {
        subject_type = group;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public List<TeachInfo> getTeachers_info() {
        return teachers_info == null ? Collections.<TeachInfo>emptyList() : teachers_info;
    }

    public void setTeachers_info(List<TeachInfo> teachers_info) {
        this.teachers_info = teachers_info;
    }

    public String getVirtual_price() {
        return virtual_price;
    }

    public void setVirtual_price(String virtual_price) {
        this.virtual_price = virtual_price;
    }

    /**
     * May return null, unlike the other list getters here.
     */
    public List<OfflineClassItem.UnionsInfo> getUnionsInfo() {
        return unionsInfo;
    }

    public void setUnionsInfo(List<OfflineClassItem.UnionsInfo> unionsInfo) {
        this.unionsInfo = unionsInfo;
    }

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public static class TeachInfo implements Serializable{
        public int gender;
        public String teacher_name;
        public String picture;
        public int level;
        public String formal_intro;
        public String interest_intro;
        public int id;
    }
    public static class PanelLabel implements Serializable {
        public String label_type;
        public String label_name;
    }
    /**
     * Group-buy settings as one nested object; LiveClassInfo keeps the same values as flat fields,
     * with group_price as an int.
     */
    public static class GroupSetting implements Serializable{
        public long group_end_time;
        public long group_price;
        public int group_set;
    }

    /**
     * Labels the course by comparing begin_at and end_at, as seconds, with the current time:
     * begin_at after now gives not started, now within the range gives in progress, and now past
     * end_at gives ended. Both bounds count as in progress here, so with begin_at=100 and
     * end_at=200, now=200 still reads in progress, where LiveClassInfo.getClassState_ already
     * reports DONE. There is no expired case.
     */
    public String getCourseState() {
        // Calendar.getInstance() carries the default time zone, but getTimeInMillis counts from
        // the epoch, so the zone does not affect the comparison.
        long currTime = Calendar.getInstance().getTimeInMillis() / 1000;
        if (begin_at > currTime) {
            return "未开始";
        } else if (begin_at <= currTime && currTime <= end_at) {
            return "进行中";
        } else if (currTime > end_at) {
            return "已结束";
        }
        return "未开始";
    }
}
