/*
 * Holds one child skill tree node with its courses, level and selection flag.
 */
package com.welriza.app.activity.study;

import com.welriza.app.bean.Course;
import com.welriza.app.bean.skilltree.SkillTree;

import java.util.List;

public class KnowledgeChildNode{

    public boolean selected;
    public List<Course> courses;
    public int level;

    public SkillTree skillTree;

}
