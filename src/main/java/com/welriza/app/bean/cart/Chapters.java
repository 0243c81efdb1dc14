/*
 * Serializable bean for one chapter entry: private fields, each with a plain getter and setter,
 * holding a price, ids, quota and ordered counts, text fields and several long *_at values. No
 * method checks or derives anything, so each value is exactly what was last set or restored by
 * deserialization.
 */
package com.welriza.app.bean.cart;

import java.io.Serializable;

public class Chapters implements Serializable {
    private int price;
    private long begin_at;
    private int subclass_id;
    private int teacher_id;
    private int cg_subclass_id;
    /**
     * quota is long while ordered is int, so a comparison between them widens ordered to long.
     */
    private long quota;
    /**
     * chapter_id is the only long id here; subclass_id, teacher_id and cg_subclass_id are ints.
     */
    private long chapter_id;
    private String desp;
    /**
     * destroy_at, like begin_at and end_at, is stored as a long, and this class fixes no unit for
     * it.
     */
    private long destroy_at;
    private long end_at;
    private int ordered;
    /**
     * sub_index is stored as given, and nothing here checks its range or uniqueness.
     */
    private int sub_index;
    private String subject;


    public void setPrice(int price) {
        this.price = price;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setCg_subclass_id(int cg_subclass_id) {
        this.cg_subclass_id = cg_subclass_id;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public void setChapter_id(long chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDestroy_at(long destroy_at) {
        this.destroy_at = destroy_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public void setSub_index(int sub_index) {
        this.sub_index = sub_index;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getPrice() {
        return price;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public int getSubclass_id() {
        return subclass_id;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public int getCg_subclass_id() {
        return cg_subclass_id;
    }

    /**
     * Returns the long quota unchanged; no bound against ordered is enforced on set.
     */
    public long getQuota() {
        return quota;
    }

    public long getChapter_id() {
        return chapter_id;
    }

    public String getDesp() {
        return desp;
    }

    public long getDestroy_at() {
        return destroy_at;
    }

    public long getEnd_at() {
        return end_at;
    }

    public int getOrdered() {
        return ordered;
    }

    public int getSub_index() {
        return sub_index;
    }

    public String getSubject() {
        return subject;
    }
}
