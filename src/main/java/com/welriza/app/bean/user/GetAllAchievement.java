/*
 * Serializable achievement entry with the text fields need, title, description and explain, the
 * integer fields done, next and type, and an id held as a string; UserInfo lists these in full and
 * AchievementResponse lists the done ones.
 */
package com.welriza.app.bean.user;

import java.io.Serializable;

public class GetAllAchievement implements Serializable {

    private String need;

    private String title;

    private String description;

    /**
     * done and next are plain ints that stay 0 when the payload omits them, and nothing here ties
     * one to the other.
     */
    private int done;

    private int next;

    /**
     * The id is a String here but an int in SkillLock.achievementId, so matching the two needs a
     * conversion.
     */
    private String achievement_id;

    private int type;

    private String explain;

    public String getAchievement_id() {
        return achievement_id;
    }

    public String getDescription() {
        return description;
    }

    public int getDone() {
        return done;
    }

    public String getExplain() {
        return explain;
    }

    public String getNeed() {
        return need;
    }

    public int getNext() {
        return next;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setAchievement_id(String achievement_id) {
        this.achievement_id = achievement_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setNeed(String need) {
        this.need = need;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Every field is printed under a ClassPojo label.
        return "ClassPojo [need = " + need + ", title = " + title + ", description = " + description + ", done = " + done + ", next = " + next + ", achievement_id = " + achievement_id + ", type = " + type + ", explain = " + explain + "]";
    }
}
