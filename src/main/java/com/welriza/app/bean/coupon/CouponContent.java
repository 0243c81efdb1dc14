/*
 * Holds one course entry from a coupon listing and is Serializable, so it can be passed whole
 * between components. Fields are stored as received. Two getters derive their values instead of
 * returning a raw field: getId chooses between the sub-course id and the course id, and getPrice
 * scales the stored price down by 100.
 */
package com.welriza.app.bean.coupon;

import java.io.Serializable;

public class CouponContent  implements Serializable {
    /**
     * getId treats a value of 0 here as "no sub-course" and falls back to class_id.
     */
    private int subclass_id;//子课程id
    private int class_id;//课程id
    private String class_name;//课程名称
    private String subject;//专业名称
    private String desp;//课程描述
    private long begin_at;//开课时间
    private long end_at;//结课时间
    private String teachers;
    private float price;//价格
    private int buy_status;//购买状态
    private int sub_cnt;
    private String short_desp;//课程简述

    public long getBegin_at() {
        return begin_at;
    }

    public int getBuy_status() {
        return buy_status;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getDesp() {
        return desp;
    }

    public long getEnd_at() {
        return end_at;
    }

    /**
     * Returns subclass_id unless it is 0, in which case it returns class_id. For example,
     * subclass_id 0 with class_id 12 gives 12, and subclass_id 5 gives 5 whatever class_id is.
     */
    public int getId(){
        return subclass_id == 0 ? class_id : subclass_id;
    }

    /**
     * The stored value is in hundredths, so a stored 1999 comes back as 19.99. setPrice stores its
     * argument unscaled, so setPrice(1999) followed by getPrice() yields 19.99, not 1999.
     */
    public float getPrice() {
        return price/100f;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public int getSub_cnt() {
        return sub_cnt;
    }

    public int getSubclass_id() {
        return subclass_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public void setBuy_status(int buy_status) {
        this.buy_status = buy_status;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
    }

    public void setSub_cnt(int sub_cnt) {
        this.sub_cnt = sub_cnt;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    @Override
    public String toString() {
        // Prints the raw price field, not the scaled getPrice value, so a stored 1999 shows here
        // as 1999.0.
        return "CouponContent{" +
                "subclass_id=" + subclass_id +
                ", class_id=" + class_id +
                ", class_name='" + class_name + '\'' +
                ", subject='" + subject + '\'' +
                ", desp='" + desp + '\'' +
                ", begin_at=" + begin_at +
                ", end_at=" + end_at +
                ", teachers='" + teachers + '\'' +
                ", price=" + price +
                ", buy_status=" + buy_status +
                ", sub_cnt=" + sub_cnt +
                ", short_desp='" + short_desp + '\'' +
                '}';
    }
}
