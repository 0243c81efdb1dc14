/*
 * Response carrying a skill_tree root and a skill_locks list, which Gson maps onto SkillTree and
 * SkillLock.
 */
package com.welriza.app.bean.skilltree;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import base.BaseResponse;

public class SkillTreeResponse extends BaseResponse{

    @SerializedName("skill_tree")
    private SkillTree skillTree;


    @SerializedName("skill_locks")
    private List<SkillLock> skillLocks;

    public List<SkillLock> getSkillLocks() {
        // Unlike SkillTree.getNodes, this returns null when skill_locks is absent, so callers must
        // check before iterating.
        return skillLocks;
    }

    public SkillTree getSkillTree() {
        return skillTree;
    }

    public void setSkillLocks(List<SkillLock> skillLocks) {
        this.skillLocks = skillLocks;
    }

    public void setSkillTree(SkillTree skillTree) {
        this.skillTree = skillTree;
    }

    @Override
    public String toString() {
        return "SkillTreeResponse{" +
                "skillLocks=" + skillLocks +
                ", skillTree=" + skillTree +
                '}';
    }
}
