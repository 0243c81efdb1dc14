/*
 * Serializable record pairing a skill id with an achievement id, a description and an unlock flag;
 * Gson fills skillId and achievementId from the snake_case keys skill_id and achievement_id.
 */
package com.welriza.app.bean.skilltree;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SkillLock implements Serializable{
    @SerializedName("skill_id")
    private int skillId;

    @SerializedName("achievement_id")
    private int achievementId;

    private String description;

    private boolean isUnLock;

    public int getAchievementId() {
        return achievementId;
    }

    public String getDescription() {
        return description;
    }

    public int getSkillId() {
        return skillId;
    }

    public boolean isUnLock() {
        return isUnLock;
    }

    public void setAchievementId(int achievementId) {
        this.achievementId = achievementId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public void setUnLock(boolean unLock) {
        isUnLock = unLock;
    }

    @Override
    public String toString() {
        // isUnLock is left out of this text, so logged output does not show whether a lock is
        // open.
        return "SkillLock{" +
                "skillId=" + skillId +
                ", achievementId=" + achievementId +
                ", description='" + description + '\'' +
                '}';
    }
}
