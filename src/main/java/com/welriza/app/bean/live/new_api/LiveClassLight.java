/*
 * Holds the summary of one course in a list, filled by Gson and read through plain getters and
 * setters. It is the element type of LiveClassListResponse.items and shares most of its field
 * names with LiveClassInfo, adding subclass_count.
 */
package com.welriza.app.bean.live.new_api;

import java.io.Serializable;

/**
 * Every field is a String or a primitive, so default Java serialization handles this class without
 * the custom hooks LiveClassInfo needs.
 */
public class LiveClassLight implements Serializable {
    private String class_id;
    private String voice_intro;
    private String cover;
    private String short_desp;
    private int price;
    private int sort;
    private int online;
    /**
     * Kept as raw numbers; unlike LiveClassInfo, this class derives no course state from begin_at
     * and end_at.
     */
    private long begin_at;
    private long end_at;
    private String subject;
    private String teachers;
    /**
     * Read from JSON as given; this class does not compute it from any list.
     */
    private int subclass_count;

    public int getSubclass_count() {
        return subclass_count;
    }

    public void setSubclass_count(int subclass_count) {
        this.subclass_count = subclass_count;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }
}
