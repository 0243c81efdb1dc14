/*
 * Extends BaseResponse with the current skill id and the list of learning-map nodes, filled by
 * Gson from the keys named in the annotations.
 */
package com.welriza.app.bean.learnmap;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import base.BaseResponse;

public class LearnMapResponse extends BaseResponse {
    @SerializedName("current_skill_id")
    private int currentSkillId;
    @SerializedName("learning_map")
    private List<LearnMap> learngMapList;

    public int getCurrentSkillId() {
        return currentSkillId;
    }

    /**
     * Returns null when the learning_map key was absent; there is no empty-list fallback here.
     */
    public List<LearnMap> getLearngMapList() {
        return learngMapList;
    }

    public void setCurrentSkillId(int currentSkillId) {
        this.currentSkillId = currentSkillId;
    }

    public void setLearngMapList(List<LearnMap> learngMapList) {
        this.learngMapList = learngMapList;
    }
}
