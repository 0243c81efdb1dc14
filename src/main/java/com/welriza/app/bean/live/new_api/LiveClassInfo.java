/*
 * Holds one course's details as parsed by Gson, and lets the bean travel through Java
 * serialization. Most members are plain accessors, and several list getters return an immutable
 * empty list in place of null. A few members derive values: getClassState_ places the clock
 * against begin_at, end_at and new_end_at, getClassState turns that code into a label,
 * getTimeCycle condenses the time_cycle text, and getActivity_info parses the raw activity JSON on
 * each call. writeObject and readObject form a pair that must write and read the same items in the
 * same order.
 */
package com.welriza.app.bean.live.new_api;

import android.text.TextUtils;

import com.welriza.app.bean.cart.Teachers_info;
import com.welriza.app.bean.cart.TimeCycle;
import com.welriza.app.bean.class_label.ClassLabel;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PriceFormatter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Course detail bean read by Gson and passed between screens as Serializable, so every field type
 * must stay serializable, except activity_info, which writeObject stores as its JSON text.
 */
public class LiveClassInfo implements Serializable {

    private int can_open;
    private int can_refund;
    private int price;

    private String ad_pic;
    private String adCid;
    private int activity_type;
    private String cover;
    private String class_id;
    private String desp;
    /**
     * Seconds since the epoch, because getClassState_ compares it with currentTimeMillis() divided
     * by 1000; end_at and new_end_at are read in the same unit there.
     */
    private long begin_at;
    private long end_at;
    private long charge_at;
    private int group_price;
    private int group_set;
    private int group_num;
    private long group_end_time;
    private int virtual_price;

    private String type;
    private String short_desp;
    private String subject;
    private String subject_type;
    private int sort;
    private String teachers;
    private String voice_intro;
    private String intro_link;
    private String goods_id;
    private String qr_code;
    private String qq_group_num;
    private int ordered;
    private int if_overdue;

    /**
     * Last boundary for getClassState_: between end_at and this time the course is DONE, and at or
     * after it the course is OVERTIME. Left at 0, a course past end_at goes straight to OVERTIME.
     */
    private long new_end_at;
    private int need_address;

    private List<SubClassGroupInfo> subclass_group_info;
    private int quota;
    /**
     * Raw JSON text of a TimeCycle array, kept as a String; getTimeCycle parses it again on every
     * call.
     */
    private String time_cycle;
    /**
     * Stored as an unparsed JsonElement, so any JSON shape under this key parses into the bean
     * without error; getActivity_info decides later whether the value is usable.
     */
    private JsonElement activity_info;
    private int discount_number;
    private long discount_end;
    private List<ClassLabel> labels;
    private int service_type;

    private boolean isBuy;
    private int buySubCount;
    private boolean cart_exist;
    /**
     * This list and material_info are returned by their getters as stored, possibly null, unlike
     * the list getters that substitute an empty list.
     */
    private List<Integer> leftSubClassIds;
    private int leftSubClassPrice;
    private int leftSubClassGroupPrice;
    // -10: not open to the VIP-plus shortcut (set by LiveClassRepository.loadClassDetail)
    public int c_code;

    private int online;
    private List<Teachers_info> teachers_info;
    private List<Order3.MaterialInfo> material_info;

    private List<LiveSubClassLight> subclass;
    private boolean year_vip_can_watch;

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getCan_open() {
        return can_open;
    }

    public void setCan_open(int can_open) {
        this.can_open = can_open;
    }

    public int getCan_refund() {
        return can_refund;
    }

    public void setCan_refund(int can_refund) {
        this.can_refund = can_refund;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getAd_pic() {
        return ad_pic;
    }

    public void setAd_pic(String ad_pic) {
        this.ad_pic = ad_pic;
    }

    public String getAdCid() {
        return adCid;
    }

    public void setAdCid(String adCid) {
        this.adCid = adCid;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public long getCharge_at() {
        return charge_at;
    }

    public void setCharge_at(long charge_at) {
        this.charge_at = charge_at;
    }

    public int getGroup_price() {
        return group_price;
    }

    public void setGroup_price(int group_price) {
        this.group_price = group_price;
    }

    public int getVirtual_price() {
        return virtual_price;
    }

    public void setVirtual_price(int virtual_price) {
        this.virtual_price = virtual_price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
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

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }

    public String getIntro_link() {
        return intro_link;
    }

    public void setIntro_link(String intro_link) {
        this.intro_link = intro_link;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public int getOrdered() {
        return ordered;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    /**
     * A null field gives Collections.emptyList(), which is immutable: callers can loop over it
     * without a null check but must not add to it. The teachers_info, subclass_group_info and
     * subclass getters behave the same way.
     */
    public List<ClassLabel> getLabels() {
        return labels == null ? Collections.<ClassLabel>emptyList() : labels;
    }

    public void setLabels(List<ClassLabel> labels) {
        this.labels = labels;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    /**
     * Parses on every call, so each call returns a new ActivityInfo, and changes made to it never
     * reach this bean. A Java null, a JSON null and any non-object value such as an array or a
     * string all give null.
     */
    public ActivityInfo getActivity_info() {
        if (activity_info == null) {
            return null;
        } else if (activity_info.isJsonNull()) {
            return null;
        } else if (activity_info.isJsonObject()) {
            JsonObject o = activity_info.getAsJsonObject();
            // The object is turned back into text and parsed with the Gson from
            // ApiClient.createGson(), so that instance's settings apply to ActivityInfo.
            String s = o.toString();
            Gson gson = ApiClient.createGson();
            ActivityInfo activityInfo = gson.fromJson(s, ActivityInfo.class);
            return activityInfo;
        } else {
            return null;
        }
    }

    /**
     * No shape check is done here; a non-object element is accepted and only turns into null when
     * read through getActivity_info.
     */
    public void setActivity_info(JsonElement activity_info) {
        this.activity_info = activity_info;
    }

    /**
     * Called by Java serialization. The field is cleared first, so defaultWriteObject writes every
     * other field but not the JsonElement. The element then goes out as its JSON string, or as
     * null when absent.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JsonElement a = activity_info;
        activity_info = null;
        try {
            out.defaultWriteObject();
        } finally {
            activity_info = a;
        }
        // Written after the default fields; readObject reads it back at this same point, so adding
        // or reordering writes here needs the matching change there.
        out.writeObject(a == null ? null : a.toString());
    }

    /**
     * Reads the default fields, then the one extra string; null text leaves the field null.
     * Parsing here uses a plain new Gson(), not the instance from ApiClient.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String s = (String) in.readObject();
        activity_info = s == null ? null : new Gson().fromJson(s, JsonElement.class);
    }

    public int getIf_overdue() {
        return if_overdue;
    }

    public void setIf_overdue(int if_overdue) {
        this.if_overdue = if_overdue;
    }

    public List<Order3.MaterialInfo> getMaterial_info() {
        return material_info;
    }

    public void setMaterial_info(List<Order3.MaterialInfo> material_info) {
        this.material_info = material_info;
    }

    public List<Teachers_info> getTeachers_info() {
        return teachers_info == null ? Collections.<Teachers_info>emptyList() : teachers_info;
    }

    public void setTeachers_info(List<Teachers_info> teachers_info) {
        this.teachers_info = teachers_info;
    }

    public List<SubClassGroupInfo> getSubclass_group_info() {
        return subclass_group_info == null ? Collections.<SubClassGroupInfo>emptyList() : subclass_group_info;
    }

    public void setSubclass_group_info(List<SubClassGroupInfo> subclass_group_info) {
        this.subclass_group_info = subclass_group_info;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public String getQq_group_num() {
        return qq_group_num;
    }

    public void setQq_group_num(String qq_group_num) {
        this.qq_group_num = qq_group_num;
    }

    public List<LiveSubClassLight> getSubclass() {
        return subclass == null ? Collections.<LiveSubClassLight>emptyList() : subclass;
    }

    public void setSubclass(List<LiveSubClassLight> subclass) {
        this.subclass = subclass;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public int getBuySubCount() {
        return buySubCount;
    }

    public void setBuySubCount(int buySubCount) {
        this.buySubCount = buySubCount;
    }

    /**
     * Parses time_cycle on each call and joins the begin_at of the first entry to the end_at of
     * the last with '-', so entries a to b and c to d give "a-d". Entries in between are ignored,
     * so the result spans the whole cycle only if the array is in time order. Empty or null text,
     * the JSON literal null, or an empty array all give ""; malformed text makes Gson throw
     * JsonSyntaxException.
     */
    public String getTimeCycle() {
        if (!TextUtils.isEmpty(time_cycle)) {
            Gson gson = new Gson();
            List<TimeCycle> list = gson.fromJson(time_cycle, new TypeToken<List<TimeCycle>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                TimeCycle start = list.get(0);
                TimeCycle end = list.get(list.size() - 1);
                return start.begin_at + "-" + end.end_at;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public long getNew_end_at() {
        return new_end_at;
    }

    public void setNew_end_at(long new_end_at) {
        this.new_end_at = new_end_at;
    }

    public int getNeed_address() {
        return need_address;
    }

    public void setNeed_address(int need_address) {
        this.need_address = need_address;
    }

    /**
     * Checks the boundaries in order against the current time in seconds: before begin_at gives
     * NO, from begin_at up to end_at gives LIVING, from end_at up to new_end_at gives DONE, and
     * from new_end_at on gives OVERTIME. With begin_at=100, end_at=200 and new_end_at=300, now=150
     * gives LIVING, 200 gives DONE and 300 gives OVERTIME. The result follows the clock, so two
     * calls can differ.
     */
    public int getClassState_() {
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime < begin_at) {
            return ClassState.STATE_NO;
        } else if (currentTime >= begin_at && currentTime < end_at) {
            return ClassState.STATE_LIVING;
        } else if (currentTime >= end_at && currentTime < new_end_at) {
            return ClassState.STATE_DONE;
        } else if (currentTime >= new_end_at) {
            return ClassState.STATE_OVERTIME;
        }
        return ClassState.STATE_NO;
    }

    /**
     * Maps getClassState_ to a display label: not started, in progress, ended or expired. A code
     * outside the four constants keeps the initial not-started label.
     */
    public String getClassState() {
        int state = getClassState_();
        String stateStr = "未开始";
        switch (state) {
            case ClassState.STATE_NO:
                stateStr = "未开始";
                break;
            case ClassState.STATE_LIVING:
                stateStr = "进行中";
                break;
            case ClassState.STATE_DONE:
                stateStr = "已结束";
                break;
            case ClassState.STATE_OVERTIME:
                stateStr = "已过期";
                break;
        }
        return stateStr;
    }

    public int getGroup_set() {
        return group_set;
    }

    public void setGroup_set(int group_set) {
        this.group_set = group_set;
    }

    public int getGroup_num() {
        return group_num;
    }

    public void setGroup_num(int group_num) {
        this.group_num = group_num;
    }

    public long getGroup_end_time() {
        return group_end_time;
    }

    public void setGroup_end_time(long group_end_time) {
        this.group_end_time = group_end_time;
    }

    public int getDiscount_number() {
        return discount_number;
    }

    public void setDiscount_number(int discount_number) {
        this.discount_number = discount_number;
    }

    public long getDiscount_end() {
        return discount_end;
    }

    public void setDiscount_end(long discount_end) {
        this.discount_end = discount_end;
    }

    public boolean isCart_exist() {
        return cart_exist;
    }

    public void setCart_exist(boolean cart_exist) {
        this.cart_exist = cart_exist;
    }

    public List<Integer> getLeftSubClassIds() {
        return leftSubClassIds;
    }

    public void setLeftSubClassIds(List<Integer> leftSubClassIds) {
        this.leftSubClassIds = leftSubClassIds;
    }

    public int getLeftSubClassPrice() {
        return leftSubClassPrice;
    }

    public void setLeftSubClassPrice(int leftSubClassPrice) {
        this.leftSubClassPrice = leftSubClassPrice;
    }

    public int getLeftSubClassGroupPrice() {
        return leftSubClassGroupPrice;
    }

    public void setLeftSubClassGroupPrice(int leftSubClassGroupPrice) {
        this.leftSubClassGroupPrice = leftSubClassGroupPrice;
    }

    public boolean isYear_vip_can_watch() {
        return year_vip_can_watch;
    }

    public void setYear_vip_can_watch(boolean year_vip_can_watch) {
        this.year_vip_can_watch = year_vip_can_watch;
    }

    /**
     * Built fresh by getActivity_info; its begin_at and end_at belong to the activity and are
     * separate from the course's own.
     */
    public static class ActivityInfo implements Serializable {
        public String title;
        public String desp;
        public long begin_at;
        public long end_at;
        public int union_id;
        //联报折扣类型，1为折扣，否则为减价
        public int discount_type;
        //折扣值在discount是1时则是乘以10后的如9折为90
        public int discount_val;

        /**
         * For discount_type 1, a multiple of 10 prints as a whole number through integer division,
         * so 90 gives 联报9折; other values print with one decimal. Any other type prints
         * discount_val as a direct reduction, through PriceFormatter.format after
         * PriceFormatter.CURRENCY_SYMBOL.
         */
        public String getDiscountStr() {
            String text = "";
            if (discount_type == 1) {
                //75 ---> 7.5
                if (discount_val % 10 == 0) {
                    text = "联报" + (discount_val / 10) + "折";
                } else {
                    text = "联报" + String.format("%.1f", discount_val * 1f / 10f) + "折";
                }
            } else {
                text = "联报直减" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(discount_val);
            }
            return text;
        }

    }

    /**
     * Group price paired with a subclass id; the list getter for these never returns null.
     */
    public static class SubClassGroupInfo implements Serializable {
        public int subclass_id;
        public int group_price;
    }
}
