/*
 * Holds a parent skill tree node with its lock, its finished and unlocked flags, and its child
 * nodes.
 */
package com.welriza.app.activity.study;

import com.welriza.app.bean.skilltree.SkillLock;
import com.welriza.app.bean.skilltree.SkillTree;

import java.util.List;

public class KnowledgePointNode {

    public SkillTree skillTree;
    public boolean finished;
    public boolean unlocked;
    public SkillLock skillLock;

    public List<KnowledgeChildNode> nodes;
}
