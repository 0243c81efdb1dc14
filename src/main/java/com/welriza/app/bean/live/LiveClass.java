/*
 * Holds one class record as Serializable fields, with its sub-classes and labels. Callers read the
 * lists through getters that never return null, and getSort never returns null or empty.
 * isContainLabel looks for a label id among the labels. UserClass holds the user's own record for
 * the class.
 */
package com.welriza.app.bean.live;

import android.text.TextUtils;

import com.welriza.app.bean.class_label.ClassLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LiveClass implements Serializable {

    public String class_id;
    public String subject;
    public String desp;
    public String short_desp;
    public String discount_end;
    public String discount_number;
    public String coupon_type;
    public String begin_at;
    public String end_at;
    public String quota;
    public String price;
    public String type;
    public String teachers;
    public String cover;
    public String ordered;
    public String online;
    public String voice_intro;

    private String qr_code;
    private String qq_group_num;
    private String sort;

    private List<LiveSubClass> subclass;
    private List<ClassLabel> labels;

    public UserClass user_class;
    public boolean isUserClass; // 是否购买大课
    public boolean isContainUserSubclass; // 是否有报名的子课

    /**
     * When labels is null, each call builds a new empty ArrayList that is not stored, so anything
     * added to it is lost.
     */
    public List<ClassLabel> getLabels() {
        return labels == null ? new ArrayList<>() : labels;
    }

    /**
     * A null sort and an empty sort both come back as "0".
     */
    public String getSort() {
        return TextUtils.isEmpty(sort) ? "0" : sort;
    }

    /**
     * Works like getLabels: a null subclass gives a new, unstored empty list on each call.
     */
    public List<LiveSubClass> getSubclasses() {
        return subclass == null ? new ArrayList<>() : subclass;
    }

    /**
     * @return 包含指定 id 的标签时为 true，否则为 false。
     **/
    public boolean isContainLabel(int labelId) {
        // Scans the labels in order and returns at the first matching id. A null list, an empty
        // list or no match gives false.
        if (labels != null) {
            for (ClassLabel label : getLabels()) {
                if (labelId == label.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setLabels(List<ClassLabel> labels) {
        this.labels = labels;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSubclasses(List<LiveSubClass> subclass) {
        this.subclass = subclass;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing LiveClass.
     */
    public class UserClass implements Serializable {
        public String class_id;
        public String state;// 用户与大课关系已购已秒杀
        public long charge_at;
    }

}
