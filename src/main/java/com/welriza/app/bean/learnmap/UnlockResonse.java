/*
 * Extends BaseResponse with lists of skill ids that can be learned or are unlocked, the current
 * and finished skill ids, and deducted and remaining proton amounts. Gson fills each field from
 * the snake_case key in its annotation. Because the Java names differ from those keys, renaming a
 * Java field leaves parsing unchanged, but editing an annotation value changes which key is read.
 */
package com.welriza.app.bean.learnmap;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import base.BaseResponse;

public class UnlockResonse extends BaseResponse {
    @SerializedName("can_learn_skills")
    private List<Integer> canLearnSkills;
    @SerializedName("current_skill_id")
    private int currentSkillId;
    @SerializedName("dec_proton")
    private int decProton;
    @SerializedName("finished_skill_id")
    private int finishedSkillId;
    @SerializedName("unlock_skills")
    private List<Integer> unlockSkills;
    @SerializedName("user_proton")
    private int userProton;

    /**
     * This getter and getUnlockSkills return null when their key was absent, with no empty-list
     * fallback.
     */
    public List<Integer> getCanLearnSkills() {
        return canLearnSkills;
    }

    public int getCurrentSkillId() {
        return currentSkillId;
    }

    public int getDecProton() {
        return decProton;
    }

    public int getFinishedSkillId() {
        return finishedSkillId;
    }

    public List<Integer> getUnlockSkills() {
        return unlockSkills;
    }

    public int getUserProton() {
        return userProton;
    }

    public void setCanLearnSkills(List<Integer> canLearnSkills) {
        this.canLearnSkills = canLearnSkills;
    }

    public void setCurrentSkillId(int currentSkillId) {
        this.currentSkillId = currentSkillId;
    }

    public void setDecProton(int decProton) {
        this.decProton = decProton;
    }

    public void setFinishedSkillId(int finishedSkillId) {
        this.finishedSkillId = finishedSkillId;
    }

    public void setUnlockSkills(List<Integer> unlockSkills) {
        this.unlockSkills = unlockSkills;
    }

    public void setUserProton(int userProton) {
        this.userProton = userProton;
    }
}
