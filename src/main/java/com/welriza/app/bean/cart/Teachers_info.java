/*
 * Plain bean for one teacher entry, with private fields that each have a getter and setter, and
 * the list element type that CartResponse.Data holds for teachers_info. No method validates or
 * derives values, and unlike Chapters and GoodsInfo it does not implement Serializable.
 */
package com.welriza.app.bean.cart;

public class Teachers_info {
    private int id;
    private String unique_name;
    private String picture;
    /**
     * gender is an int code, and this class attaches no meaning to its values.
     */
    private int gender;
    private String teacher_name;
    /**
     * labels is a single String rather than a list, and this class does no splitting.
     */
    private String labels;
    private String formal_intro;
    private String interest_intro;

    public String getFormal_intro() {
        return formal_intro;
    }

    public void setFormal_intro(String formal_intro) {
        this.formal_intro = formal_intro;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUnique_name(String unique_name) {
        this.unique_name = unique_name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public void setInterest_intro(String interest_intro) {
        this.interest_intro = interest_intro;
    }

    public int getId() {
        return id;
    }

    public String getUnique_name() {
        return unique_name;
    }

    public String getPicture() {
        return picture;
    }

    public int getGender() {
        return gender;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getLabels() {
        return labels;
    }

    public String getInterest_intro() {
        return interest_intro;
    }


    /**
     * level is declared after the other accessors but is still a plain int with a getter and
     * setter.
     */
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
