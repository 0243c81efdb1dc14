/*
 * Leaf node for a tree-style list adapter that wraps one Course and reports no child level.
 */
package com.welriza.app.bean.node;

import com.welriza.app.bean.Course;

import java.util.List;

import com.chad.library.adapter.base.entity.node.BaseNode;

import org.jetbrains.annotations.Nullable;

public class ChildNode extends BaseNode {


    private Course course;

    public ChildNode(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // Returning null marks this node as a leaf that has nothing to expand.
        return null;
    }
}
